package com.brirevik.spire.common.extensions

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.Group
import androidx.core.view.isVisible
import androidx.transition.Scene
import androidx.transition.Transition
import androidx.transition.TransitionListenerAdapter
import androidx.transition.TransitionManager

/**
 * Makes it easier to edit a ConstraintLayout layout.
 * Clones the current constraints, runs [editBlock] on them and applies them back to this layout.
 *
 * @param [editBlock] code block that should be used to make the changes to the constraints
 */
fun ConstraintLayout.editConstraints(editBlock: ConstraintSet.() -> Unit) {
  val constraints = ConstraintSet()
  // Cloning keeps every existing constraint, so editBlock only changes what differs.
  constraints.clone(this)
  // Changes touch only the copy; the layout is unaffected until applyTo.
  constraints.editBlock()
  constraints.applyTo(this)
}


/**
 * Updates the constraints of a ConstraintLayout with the supplied transition using the supplied editBlock.
 *
 * @param [editBlock] code block that should be used to make the changes to the constraints
 * @param [transition] Transition that should be used to move the constraints from the current
 * configuration to the configuration defined in [editBlock]
 * @param [onTransitionStart] optional callback that is invoked once the transition has started
 * @param [onTransitionEnd] optional callback that is invoked once the transition has ended
 */
fun ConstraintLayout.editConstraintsWithTransition(editBlock: ConstraintSet.() -> Unit,
                                                   transition: Transition,
                                                   onTransitionStart: (() -> Unit)? = null,
                                                   onTransitionEnd: (() -> Unit)? = null) {
  // Set up the transition callbacks
  transition.addListener(object : TransitionListenerAdapter() {
    // Each call adds another listener to transition, so a reused Transition invokes callbacks from
    // every call.
    override fun onTransitionStart(transition: Transition) {
      // Both callbacks are optional; a null callback just ignores the event.
      onTransitionStart?.invoke()
    }

    override fun onTransitionEnd(transition: Transition) {
      onTransitionEnd?.invoke()
    }
  })

  // Set up the transition
  transition.let { TransitionManager.go(Scene(this), it) }

  // Make the changes to the constraints
  this.editConstraints(editBlock)
}

/**
 * Sets the visibility of a Group within this ConstraintLayout and then calls updatePreLayout to force it to layout properly
 *
 * @param [group] Group to set visibility for
 * @param [visible] If false, the group is hidden
 */
fun ConstraintLayout.setGroupVisibility(group: Group, visible: Boolean) {
  group.isVisible = visible
  // Pushes the group's visibility to its referenced views before the next layout pass.
  group.updatePreLayout(this)
}
