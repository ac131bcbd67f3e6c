/*
 * Wraps a BehaviorValue as a read-only ObservableValue that follows its flowable.
 */
package com.brirevik.spire.h.rx

fun <T: Any> BehaviorValue<T>.toProperty(): ObservableValue<T> = ObservableValue(this.value, this.flowable)
