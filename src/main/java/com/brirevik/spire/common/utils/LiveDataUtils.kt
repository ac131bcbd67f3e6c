package com.brirevik.spire.common.utils

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/**
 * group of utility functions for assisting in working with LiveData
 */
object LiveDataUtils {

    /**
     * converts an object to a LiveData instance
     */
    fun <Type> toLiveData(value: Type): LiveData<Type> {
        val liveData = MutableLiveData<Type>()
        // Assigning value directly, not posting it, requires calling from the main thread.
        liveData.value = value
        return liveData
    }

}
