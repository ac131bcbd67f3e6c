package com.brirevik.spire.factory

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.toLiveData
import com.brirevik.spire.analytics.events.AnalyticsEventFactory
import com.brirevik.spire.analytics.manager.AnalyticsManager
import com.brirevik.spire.export.internal.ShareProcessController
import com.brirevik.spire.playback.AudioEngineControl
import com.brirevik.spire.playback.MultitrackControls
import com.brirevik.spire.project.model.CurrentProjectProvider
import com.brirevik.spire.remote.ConnectionStatus
import com.brirevik.spire.share.ShareOption
import com.brirevik.spire.share.ShareScreen
import com.brirevik.spire.sharing.state.ShareState
import com.brirevik.spire.sharing.state.ShareStatus
import io.reactivex.Flowable
import javax.inject.Inject

/**
 * The share screen (ShareActivity): the loaded project's title, length and playhead, and the share
 * process (ShareProcessController) that a chosen ShareOption starts. The master assistant is not
 * offered here (isMasteringAvailable is false), so mastering stays off.
 */
class ShareViewModel @Inject constructor(
    private val shareProcessController: ShareProcessController,
    private val currentProjectProvider: CurrentProjectProvider,
    private val multitrackControls: MultitrackControls,
    private val audioEngineControl: AudioEngineControl,
    private val connectionStatus: ConnectionStatus,
    analyticsManager: AnalyticsManager,
    analyticsEventFactory: AnalyticsEventFactory
) : ViewModel() {

    /** Each share's end (from this screen; mastering is off here) is sent as "Share completed". */
    private val shareCompletedEvents = shareProcessController.stateEvents.subscribe {
        analyticsManager.trackEvent(analyticsEventFactory.buildShareCompletedEvent(it, ShareScreen.SHARING_PAGE, null))
    }

    sealed class MasteringState {
        object MasteringOffState : MasteringState()
        object MasteringOnState : MasteringState()
        data class AnalyzingState(val firstWord: String, val secondWord: String) : MasteringState()
    }

    private val project = currentProjectProvider.currentProject.flowable.filter { it.isPresent }.map { it.get() }

    val projectDuration: LiveData<Float> = project.switchMap { it.durationSeconds.flowable }.toLiveData()
    val playheadSeconds: LiveData<Float> = multitrackControls.playheadSeconds2.flowable.toLiveData()
    val projectTitle: LiveData<String> = project.switchMap { it.name.flowable }.toLiveData()
    val shareStatus: LiveData<ShareStatus> = shareProcessController.state.flowable.toLiveData()
    /** Each share's one result (Succeeded, Failed or Canceled). */
    val shareState: LiveData<ShareState> = shareProcessController.stateEvents.toLiveData()
    val masteringState = MutableLiveData<MasteringState>(MasteringState.MasteringOffState)
    val trackColorIndices: LiveData<List<Int>> = project.switchMap { p -> p.trackCount.flowable.map { (0 until maxOf(it, 1)).toList() } }.toLiveData()
    val targetInnerCircleRadius = MutableLiveData(0f)
    val shouldFinish = MutableLiveData(false)
    val playPauseSelected: LiveData<Boolean> = multitrackControls.isPlaying.flowable.toLiveData()
    val isContentVisible: LiveData<Boolean> = currentProjectProvider.currentProject.flowable.map { it.isPresent }.toLiveData()

    val isMasteringAvailable = false
    val shouldShowWetClipWarning = false
    val isLocalMode: Boolean get() = !connectionStatus.isConnected()
    val isProjectSynced: Boolean get() = !isLocalMode

    /** Starts the chosen share on the loaded project; false when one is running or none is loaded. */
    fun selectShareOption(shareOption: ShareOption) = shareProcessController.startShare(shareOption.target)

    /** The picked image (SocialMediaImageSelectActivity) or the pre-share step was accepted. */
    fun confirmExport() = shareProcessController.completePreShare()

    fun cancelExport() = shareProcessController.cancelPreShare()

    fun refresh() {}
    fun acknowledgeWetClip() {}
    fun isPlaying() = multitrackControls.isPlaying.value
    fun startPlayback() = audioEngineControl.play()
    fun pausePlayback() = audioEngineControl.pause()
    fun seekTo(seconds: Float) = audioEngineControl.seek(seconds)
    fun onPlayheadDragged(seconds: Float) = seekTo(seconds)
    fun setMasteringEnabled(enabled: Boolean) {}
    fun cancelAnalysis() { masteringState.value = MasteringState.MasteringOffState }

    /** Renaming is done on the project screen; the title here follows the project's name. */
    fun requestRename(activity: AppCompatActivity, onRenamed: (String) -> Unit) {}

    /** Back cancels a running share first; otherwise it closes the screen. */
    fun handleBackPress() {
        if (shareProcessController.isIdle()) shouldFinish.value = true else shareProcessController.cancelShare()
    }

    override fun onCleared() = shareCompletedEvents.dispose()
}
