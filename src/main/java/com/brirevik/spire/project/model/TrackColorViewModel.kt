/*
 * Animates a selected value as an ARGB color: setSelectedTrackIndex runs a 300 ms ValueAnimator
 * from the current LiveData value to the new one and writes each frame into selectedTrackIndex,
 * while the remaining BehaviorValues hold panel and notes flags with fixed starting values.
 */
package com.brirevik.spire.project.model

import android.animation.ValueAnimator
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.brirevik.spire.h.rx.BehaviorValue

class TrackColorViewModel : TrackingViewModel {

    override val notesFocusState: BehaviorValue<ProjectNotesState> = BehaviorValue(ProjectNotesState.NotesFocusState(false, false))

    private val mutableBackgroundColor = MutableLiveData<Int?>()
    override val selectedTrackIndex: LiveData<Int?> = mutableBackgroundColor
    private var colorAnimator: ValueAnimator? = null

    override val notesState = BehaviorValue(ArmingMode.None)
    override val isNotesVisible = BehaviorValue(false)
    override val isPrimaryPanelVisible = BehaviorValue(false)
    override val isSecondaryPanelVisible = BehaviorValue(false)

    override val isHighlighted = BehaviorValue(false)


    override fun setSelectedTrackIndex(value: Int) {
        // Cancelling the running animator keeps two animations from writing the LiveData at once;
        // the new one starts from whatever frame the old one reached, or from 0 before any value.
        colorAnimator?.cancel()
        val startColor = selectedTrackIndex.value ?: 0
        val endColor = value

        val animation = ValueAnimator.ofArgb(startColor, endColor)
        colorAnimator = animation
        animation.addUpdateListener { animator -> mutableBackgroundColor.value = animator.animatedValue as Int }
        animation.duration = 300
        animation.start()
    }

}
