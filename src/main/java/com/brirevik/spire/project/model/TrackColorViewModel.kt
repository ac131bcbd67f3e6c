package com.brirevik.spire.project.model

import android.animation.ValueAnimator
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.brirevik.spire.h.rx.BehaviorValue

class TrackColorViewModel : ViewEvent {

    override val viewState: BehaviorValue<ProjectNotesState> = BehaviorValue(ProjectNotesState.NotesFocusState(false, false))

    private val mutableBackgroundColor = MutableLiveData<Int>()
    override val backgroundColor: LiveData<Int> = mutableBackgroundColor

    override val armedMode = BehaviorValue(ArmingMode.None)
    override val isMuted = BehaviorValue(false)
    override val isSoloed = BehaviorValue(false)
    override val isArmed = BehaviorValue(false)

    override val isSelected = BehaviorValue(false)


    override fun setSelectedTrackIndex(value: Int) {
        // With no color set yet, the animation starts from 0, which is transparent in ARGB.
        val startColor = backgroundColor.value ?: 0
        val endColor = value

        // Starts from the color shown now, so a call mid-animation continues from the in-between
        // color.
        val animation = ValueAnimator.ofArgb(startColor, endColor)
        // LiveData value must be set on the main thread, and update callbacks run on the thread
        // that started the animator.
        animation.addUpdateListener { animator -> mutableBackgroundColor.value = animator.animatedValue as Int }
        animation.duration = 300
        animation.start()
    }

}
