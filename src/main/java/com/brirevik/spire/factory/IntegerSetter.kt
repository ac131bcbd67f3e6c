/*
 * RxJava consumer that writes each received int into the given MutableLiveData, replacing the
 * previous value.
 */
package com.brirevik.spire.factory

import androidx.lifecycle.MutableLiveData
import io.reactivex.functions.Consumer

internal class IntegerSetter(private val intLiveData: MutableLiveData<Int>) : Consumer<Int> {
    override fun accept(it: Int) {
        // This is a direct value assignment, so it must be called on the main thread.
        intLiveData.value = it
    }
}
