package com.brirevik.spire.h.rx

/**
 * A [SingleAction] with no input from whatever initiates the action.
 */
open class NoInputAction<Output>(actionBlock: (actionComplete: (Output) -> Unit) -> Unit ):
  SingleAction<Unit, Output>(actionBlock = {_, onActionComplete -> actionBlock(onActionComplete)} ) {
  // Unlike the base execute, drops the Boolean telling whether the action started.
  fun execute(result: (Output) -> Unit) {
    super.execute(Unit, result)
  }
}
