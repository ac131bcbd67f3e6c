/*
 * Reads and writes user settings in SharedPreferences through property delegates, with the genre
 * list stored as JSON through a Moshi list adapter. Most keys are literal strings; the cellular
 * firmware key comes from a string resource resolved once at construction. The has methods tell
 * whether a key was ever written, as distinct from reading back its default.
 */
package com.brirevik.spire.prefs

import android.content.Context
import android.content.SharedPreferences
import com.brirevik.spire.common.utils.UuidGenerator
import com.brirevik.spire.h.prefs.JsonPreferenceDelegate
import com.brirevik.spire.h.prefs.TypedPreferenceDelegate
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import javax.inject.Inject

/**
 * Manages user configuration options.
 */
class AppSettings @Inject constructor(
    context: Context,
    private val preferences: SharedPreferences,
    moshi: Moshi
) {

    private val autoEnableCellularFirmwareKey = context.getString(com.brirevik.spire.R.string.preference_auto_enable_cellular_firmware_key)

    /**
     * The UUID default is generated each time this object is constructed; how it and debugOnly are
     * used is up to TypedPreferenceDelegate.
     */
    val appInstanceId: String by TypedPreferenceDelegate(
        preferences, "app_instance_id", UuidGenerator.newUuid(), debugOnly = true
    )

    var autoEnableWifi: Boolean by TypedPreferenceDelegate(preferences, "auto_enable_wifi", true)
    var autoEnableCellularForFirmwareDownload: Boolean by TypedPreferenceDelegate(preferences, autoEnableCellularFirmwareKey, false)
    var autoEnableCellularForTransferPlusUpload: Boolean by TypedPreferenceDelegate(
        preferences, "auto_enable_cellular_transfer_plus", false
    )

    private val eulaAccepted: Boolean by TypedPreferenceDelegate(preferences, "eula_accepted", false)

    /**
     * -1 marks that no version is stored; Int is inferred from the default.
     */
    var acceptedEulaVersion by TypedPreferenceDelegate(preferences, "eula_accepted_version", -1)

    var isPoorNetworkTestCheckBypassed: Boolean by TypedPreferenceDelegate(
        preferences, "is_poor_network_test_check_bypassed", false
    )

    private val userGenresAdapter = moshi.adapter<List<String>?>(
        Types.newParameterizedType(
            List::class.java,
            String::class.java
        )
    )

    var userSelectedGenres: List<String>? by JsonPreferenceDelegate(preferences, userGenresAdapter, "user_genre_selections")

    var isInFirstRun by TypedPreferenceDelegate(preferences, "in_first_run", false)

    /**
     * Computed once at construction, so later writes to acceptedEulaVersion don't change it.
     * Example: version -1 with the old boolean true gives true; version 2 gives false whatever the
     * boolean holds.
     */
    var isSetupComplete: Boolean = (acceptedEulaVersion != -1 || eulaAccepted) && acceptedEulaVersion != 2
        private set

    /**
     * Uses the same literal key as the autoEnableWifi delegate, so the two must change together.
     */
    fun hasAutoEnableWifiSetting(): Boolean {
        return preferences.contains("auto_enable_wifi")
    }

    fun hasAutoEnableCellularFirmwareSetting(): Boolean {
        return preferences.contains(autoEnableCellularFirmwareKey)
    }

    fun hasAutoEnableCellularTransferPlusSetting(): Boolean {
        return preferences.contains("auto_enable_cellular_transfer_plus")
    }

}
