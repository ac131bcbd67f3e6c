/*
 * Builds ReadableValue helpers that OR several boolean values, map a value together with its
 * stream, and upcast to the interface.
 */
package com.brirevik.spire.common.extensions

import com.brirevik.spire.h.rx.ObservableValue
import com.brirevik.spire.h.rx.ReadableValue

fun List<ReadableValue<Boolean>>.anyValueIsTrue(): ReadableValue<Boolean> =
  ObservableValue(false, map { it.stream }.anyValueIsTrue())

fun <T : Any, R : Any> ReadableValue<T>.map(block: (T) -> R): ReadableValue<R> {
  // block runs now on the current value, then once for each stream item.
  val initialValue = block(value)
  val flowable = stream.map(KotlinFunctionAdapter(block))
  return ObservableValue(initialValue, flowable)
}

fun <T : ReadableValue<R>, R> T.asPropertyInterface(): ReadableValue<R> {
    return this
}
