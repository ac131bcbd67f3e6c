package com.brirevik.spire.analytics.prefs

import android.content.Context
import android.content.SharedPreferences
import androidx.preference.PreferenceManager
import com.brirevik.spire.R
import com.brirevik.spire.h.prefs.TypedPreferenceDelegate
import javax.inject.Inject

/**
 * This class stores preferences related to the state of the analytics system. It is up to the user of
 * this class to configure the analytics system based on the changes to these settings.
 *
 * See [AnalyticsManager]
 */
class AnalyticsSettings @Inject constructor(private val context: Context) {

    /**
     * Uses the app's default shared preferences file, so anything reading that file with the same
     * key sees the same value.
     */
    val preferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

    /**
     * The key comes from a string resource, and the flag reads false until a value has been
     * stored.
     */
    private val analyticsEnabledPreference: TypedPreferenceDelegate<Boolean> =
            TypedPreferenceDelegate(
                    preferences,
                    context.getString(R.string.analytics_enabled_preference_key),
                    false
            )

    /**
     * Whether the user has enabled analytics.
     */
    var analyticsEnabled by analyticsEnabledPreference
}
