package com.brirevik.spire.h.rx

import com.brirevik.spire.common.utils.checkCondition
import java.lang.ref.WeakReference

/**
 * Class interface for a single "Action" as an Rx-powered state machine, i.e. action happening, action done, etc.
 * This class casts no request as to the function of the action.
 *
 * The state of the action machine is obtainable by an [Observable] or current value via [executing]
 */
open class SingleAction<Input, Output>(private val actionBlock: (input: Input, actionComplete: (output: Output) -> Unit) -> Unit ) {
  private val state = BehaviorValue(false)
  val executing = state.toProperty()

  /**
   * Executes the action if the state allows it.
   */
  fun execute(input: Input, result: (Output) -> Unit): Boolean {
    // Returns false, running nothing, while a previous run has not yet completed.
    if (checkCondition(!executing.value, "The action is already executing.") == null) return false

    // Set before calling the block, so a block that completes synchronously still ends with false.
    state.value = true
    // A pending callback holds only a weak reference, so it does not keep this action alive and
    // skips [result] once it is collected.
    val weakSelf = WeakReference(this)
    actionBlock(input) { output ->
      weakSelf.get()?.apply {
        state.value = false
        result(output)
      }
    }
    return true
  }
}
