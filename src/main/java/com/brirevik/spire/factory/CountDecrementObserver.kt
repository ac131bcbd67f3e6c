/*
 * Observer that writes one less than each observed count into the given MediatorLiveData.
 */
package com.brirevik.spire.factory

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer

internal class CountDecrementObserver(private val countLiveData: MediatorLiveData<Int>) : Observer<Int?> {
    override fun onChanged(t: Int?) {
        // Null, zero and negative values are ignored, so no value below zero is ever written; for
        // example, 3 writes 2 and 0 writes nothing.
        if (t != null && t > 0) {
            countLiveData.value = t - 1
        }
    }
}
