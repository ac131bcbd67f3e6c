/*
 * Turns the keep-screen-awake preference into LiveData by adapting a Flowable of the stored
 * boolean, created with true passed as its default.
 */
package com.brirevik.spire.devicesettings

import android.content.Context
import android.preference.PreferenceManager
import androidx.lifecycle.LiveData
import androidx.lifecycle.LiveDataReactiveStreams
import com.brirevik.spire.R
import com.brirevik.spire.common.extensions.getPreferenceStream
import io.reactivex.Flowable

class KeepScreenAwakeSettings(context: Context) {

    private val defaultPreferences = PreferenceManager.getDefaultSharedPreferences(context)
    private val keepAwakeStream: Flowable<Boolean>

    val keepAwakeLiveData: LiveData<Boolean>

    init {
        keepAwakeStream = defaultPreferences.getPreferenceStream(context.getString(R.string.keep_screen_awake_preference_key), true)
        // The adapter subscribes to the Flowable only while the LiveData has active observers and
        // cancels when none remain.
        keepAwakeLiveData = LiveDataReactiveStreams.fromPublisher(keepAwakeStream)
    }
}
