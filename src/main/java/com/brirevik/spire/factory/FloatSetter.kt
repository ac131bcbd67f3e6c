/*
 * RxJava consumer that writes each received float into the given MutableLiveData, replacing the
 * previous value.
 */
package com.brirevik.spire.factory

import androidx.lifecycle.MutableLiveData
import io.reactivex.functions.Consumer

internal class FloatSetter(private val floatLiveData: MutableLiveData<Float>) : Consumer<Float> {
    override fun accept(it: Float) {
        // This is a direct value assignment, so it must be called on the main thread.
        floatLiveData.value = it
    }
}
