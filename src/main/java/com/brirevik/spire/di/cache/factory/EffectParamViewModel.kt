package com.brirevik.spire.di.cache.factory

import com.brirevik.spire.audio.data.effects.ParamType
import com.brirevik.spire.control.ParamValueConverter
import io.reactivex.Flowable
import io.reactivex.processors.BehaviorProcessor
import io.reactivex.processors.PublishProcessor
import timber.log.Timber
import java.util.concurrent.TimeUnit

/**
 * Wrapper for the data of a single effect parameter that is presented to the user.
 */
class EffectParamViewModel(
    val paramName: String,
    displayName: String,
    val paramType: ParamType
) {
    private val defaultValue: Float = ParamValueConverter.defaultValue(paramType)

    /**
     * Only the latest request in each 50 ms window is forwarded and earlier ones are dropped. A
     * single request is delivered at the end of its window, up to 50 ms later.
     */
    private val valueChangeRequests = PublishProcessor.create<Float>()
    // Pace the updates at 50ms, or 20 times per second as an upper limit.
    val throttledValueChanges: Flowable<Float> = valueChangeRequests.sample(50, TimeUnit.MILLISECONDS)

    /**
     * Replays the latest value to new subscribers and stays empty until the first set or reset.
     */
    private val valueSubject = BehaviorProcessor.create<Float>()

    /**
     * Current value, as set from the background or by a reset to the default.
     */
    val valueStream: Flowable<Float> = valueSubject

    /**
     * Requests an update of the parameter.
     */
    fun requestParamUpdate(newValue: Float) {
        Timber.v("Requesting param update: name: $paramName value: $newValue")
        // Does not touch valueStream. Only setFromBackground and resetToDefault emit there.
        valueChangeRequests.onNext(newValue)
    }

    fun resetToDefault() {
        Timber.v("resetToDefault: name: $paramName")

        // The default is both sent as a throttled request and shown on valueStream at once.
        valueChangeRequests.onNext(defaultValue)
        valueSubject.onNext(defaultValue)
    }

    fun setFromBackground(paramValue: Float) {
        Timber.v("setFromBackground: name: $paramName paramValue: $paramValue")

        valueSubject.onNext(paramValue)
    }
}
