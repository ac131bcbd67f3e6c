package com.brirevik.spire.common.extensions

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import timber.log.Timber

fun <T> MutableLiveData<T>.asLiveData(): LiveData<T> = this

/**
 *  Posts a value if it's not currently equal to the current value of the LiveData.
 */
fun <T> MutableLiveData<T>.postValueIfChanged(value: T) {
    if (this.value != value) {
        Timber.d("Posting value - $value")
        postValue(value)
    }
}

/**
 *  Sets a value if it's not currently equal to the value of the LiveData.
 */
fun <T> MutableLiveData<T>.setValueIfChanged(value: T) {
    if (this.value != value) {
        Timber.d("Setting value to $value")
        this.value = value
    }
}
