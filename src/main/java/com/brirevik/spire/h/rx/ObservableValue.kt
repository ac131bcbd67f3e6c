package com.brirevik.spire.h.rx

import io.reactivex.Flowable
import io.reactivex.disposables.Disposable
import io.reactivex.processors.BehaviorProcessor
import java.lang.ref.WeakReference

/**
 * Read-only value that follows [source]. The subscription to [source] ends once this value
 * is disposed or its processor has been garbage collected.
 */
class ObservableValue<T: Any>(initialValue: T, source: Flowable<T>) : ReadableValue<T>, Disposable {
  private val initialValue: T
  private val processor = BehaviorProcessor.createDefault<T>(initialValue)
  override val flowable = processor.onBackpressureLatest()
  private val subscription: Disposable

  /**
   * With no source, the value stays at [initialValue].
   */
  constructor(initialValue: T): this(initialValue, Flowable.empty())

  init {
    this.initialValue = initialValue
    // The source subscription holds the processor only weakly, so it does not keep it alive; once
    // it is collected, takeWhile ends the subscription on the next item.
    val reference = WeakReference<BehaviorProcessor<T>>(processor)
    subscription = source.takeWhile {
      reference.get()?.apply {
        onNext(it)
      } != null
    }.subscribe()
  }

  override fun dispose() {
    if (!isDisposed()) {
      subscription.dispose()
    }
  }

  override fun isDisposed(): Boolean = subscription.isDisposed

  override val value: T
    get() = processor.value ?: initialValue
}
