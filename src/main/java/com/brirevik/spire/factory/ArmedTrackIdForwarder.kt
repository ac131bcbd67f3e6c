/*
 * RxJava consumer that copies the trackIndex of each armed track it receives into the given
 * MediatorLiveData.
 */
package com.brirevik.spire.factory

import androidx.lifecycle.MediatorLiveData
import com.brirevik.spire.remote.data.ArmedTrack
import io.reactivex.functions.Consumer

internal class ArmedTrackIdForwarder(private val trackIdLiveData: MediatorLiveData<Int>) : Consumer<ArmedTrack> {
    override fun accept(it: ArmedTrack) {
        // Assigning value directly must happen on the main thread, because LiveData throws
        // otherwise.
        trackIdLiveData.value = it.trackIndex
    }
}
