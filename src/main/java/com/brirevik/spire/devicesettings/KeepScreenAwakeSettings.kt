package com.brirevik.spire.devicesettings

import android.content.Context
import android.preference.PreferenceManager
import androidx.lifecycle.LiveData
import androidx.lifecycle.LiveDataReactiveStreams
import com.brirevik.spire.R
import com.brirevik.spire.common.extensions.getPreferenceStream
import g.b.g_2

class KeepScreenAwakeSettings(context: Context) {

    private val defaultPreferences = PreferenceManager.getDefaultSharedPreferences(context)
    private val keepAwakeStream: g_2<Boolean>

    val keepAwakeLiveData: LiveData<Boolean>

    init {
        // Defaults to true when the key has never been stored.
        keepAwakeStream = defaultPreferences.getPreferenceStream(context.getString(R.string.keep_screen_awake_preference_key), true)
        // The LiveData subscribes to the stream only while it has active observers.
        keepAwakeLiveData = LiveDataReactiveStreams.fromPublisher(keepAwakeStream)
    }
}
