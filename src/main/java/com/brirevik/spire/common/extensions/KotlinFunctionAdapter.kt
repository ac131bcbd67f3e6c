package com.brirevik.spire.common.extensions

import io.reactivex.functions.Function

// Wraps a Kotlin function so it can be passed where an RxJava Function is expected
internal class KotlinFunctionAdapter<T : Any, R : Any>(private val function: (T) -> R) : Function<T, R> {
  /**
   * Exceptions from the wrapped function reach the Rx operator unchanged.
   */
  override fun apply(t: T): R = function.invoke(t)
}
