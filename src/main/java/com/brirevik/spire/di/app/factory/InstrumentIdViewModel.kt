package com.brirevik.spire.di.app.factory

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.brirevik.spire.R
import com.brirevik.spire.common.broadcast.ExposedLiveEvent
import com.brirevik.spire.common.broadcast.LiveEvent
import com.brirevik.spire.playback.RecordingStateProvider
import com.brirevik.spire.playback.sendRequest
import com.brirevik.spire.project.model.ChannelLabel
import com.brirevik.spire.project.model.ViewStateSubjects
import com.brirevik.spire.project.ui.trackicons.TrackIcon
import com.brirevik.spire.remote.InstrumentType
import com.brirevik.spire.remote.RemoteRequests
import com.brirevik.spire.remote.data.audio.SetInputInstrumentCommand
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

/**
 * The instrument ID after a soundcheck (InstrumentIdFragment): the inputs the device identified an
 * instrument on (the state update's input_instruments), each in its armed track's color. A
 * correction opens the icon picker; its accepted choice (ViewStateSubjects.trackIconSelected) goes
 * to the device as the input's instrument, which labels the track the input records onto.
 */
class InstrumentIdViewModel @Inject constructor(
    context: Context,
    private val recordingState: RecordingStateProvider,
    private val commandClient: RemoteRequests,
    viewStateSubjects: ViewStateSubjects
) : ViewModel() {

    /** One identified input as the fragment shows it. */
    class StateHolder(private val input: Int, private val icon: TrackIcon, private val color: Int) {
        fun inputId() = input
        fun trackIcon() = icon
        fun tintColor() = color
        fun backgroundColor() = color
        fun buttonColor() = color
        fun hasEffects() = false
    }

    private val trackColors = context.resources.getIntArray(R.array.track_colors)
    private val defaultColor = context.getColor(R.color.colorTeal)
    private val progress = MutableLiveData(0)
    private val inputs = MutableLiveData<List<StateHolder?>>()
    private val dismissEvent = ExposedLiveEvent<Unit>()
    private val trackIconEvent = ExposedLiveEvent<ChannelLabel>()
    private val disposables = CompositeDisposable()

    init {
        disposables.add(recordingState.inputInstruments.flowable.observeOn(AndroidSchedulers.mainThread()).subscribe { refresh() })
        disposables.add(viewStateSubjects.trackIconSelected.filter { it.accepted && it.changed }.subscribe { result ->
            val input = (result.initialSelectionInfo as? ChannelLabel.Input)?.inputIndex
            val type = result.trackIconWrapper.inputIcon
            if (input != null && type != null) commandClient.sendRequest(SetInputInstrumentCommand(type, input))
        })
    }

    fun progress(): LiveData<Int> = progress
    fun inputs(): LiveData<List<StateHolder?>> = inputs
    fun dismissEvent(): LiveEvent<Unit> = dismissEvent
    fun trackIconEvent(): LiveEvent<ChannelLabel> = trackIconEvent

    /** Shows the instruments of the device's last state update; done once one is identified. */
    fun refresh() {
        val identified = recordingState.inputInstruments.value.mapNotNull { i ->
            val type = InstrumentType.fromCode(i.instrumentType)
            TrackIcon.values().find { it.inputIcon == type }?.let { StateHolder(i.inputChannel, it, colorIndex(i.inputChannel)?.let { c -> trackColors[c] } ?: defaultColor) }
        }
        progress.value = if (identified.isEmpty()) 0 else 100
        if (identified.isNotEmpty()) inputs.value = identified
    }

    /** The armed track's color of the input; null while the input is not armed. */
    private fun colorIndex(input: Int): Int? =
        recordingState.armedTracks.value.find { it.inputChannel == input }?.let { it.trackIndex % trackColors.size }

    fun selectInput(item: StateHolder) =
        trackIconEvent.dispatch(ChannelLabel.Input(item.inputId(), colorIndex(item.inputId()), item.trackIcon()))

    /** The input's effects are on the RECORD page (its Effects button): the instrument ID closes. */
    fun addEffects(inputId: Int) = dismissEvent.dispatch(Unit)

    fun onCloseClicked() = dismissEvent.dispatch(Unit)

    override fun onCleared() {
        disposables.clear()
    }
}
