/*
 * Mutable value backed by a BehaviorProcessor, so new subscribers first receive the current value
 * and then each later update.
 */
package com.brirevik.spire.h.rx

import io.reactivex.processors.BehaviorProcessor

class BehaviorValue<T: Any> (initialValue: T) : ReadableValue<T> {
  private val initialValue: T
  private val processor = BehaviorProcessor.createDefault<T>(initialValue)
  /**
   * Slow subscribers skip values in between and only get the latest one.
   */
  override val flowable = processor.onBackpressureLatest()

  init {
    this.initialValue = initialValue
  }

  override var value: T
    get() = processor.value ?: initialValue
    set(value) { processor.onNext(value) }

  /**
   * Emits initialValue again, so subscribers see the reset.
   */
  fun reset() { value = initialValue }

  /**
   * Same as assigning [value].
   */
  @JvmName("updateValue")
  fun setValue(value: T) { this.value = value }
}
