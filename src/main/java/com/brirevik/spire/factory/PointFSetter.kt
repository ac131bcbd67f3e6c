/*
 * RxJava consumer that stores each received PointF in the given MutableLiveData. The assignment
 * must run on the main thread.
 */
package com.brirevik.spire.factory

import android.graphics.PointF
import androidx.lifecycle.MutableLiveData
import io.reactivex.functions.Consumer

internal class PointFSetter(private val pointLiveData: MutableLiveData<PointF>) : Consumer<PointF> {
    override fun accept(it: PointF) {
        pointLiveData.value = it
    }
}
