package com.brirevik.spire.h.rx

import io.reactivex.Flowable

/**
 * Like [BehaviorValue] or [ObservableValue], lets you check the current value
 * and/or subscribe for updates.
 *
 * Unlike [BehaviorValue], users cannot set the value without the intermediate [BehaviorValue]
 */
interface ReadableValue<T> {
  /**
   * Stream of updates; [value] reads the current one without subscribing.
   */
  val flowable: Flowable<T>

  /**
   * The same stream as [flowable].
   */
  val stream: Flowable<T>
    get() = flowable
  val value: T
}
