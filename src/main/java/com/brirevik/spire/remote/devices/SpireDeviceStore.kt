/*
 * Persists device information in SharedPreferences as JSON, keeping two entries: a map of
 * registered devices keyed by unique ID, and the last connected paired device. Registering a
 * device reads the stored map, adds the entry, writes the whole map back, and then records that
 * device as last connected. On an emulator, a fixed debug connection is also offered.
 */
package com.brirevik.spire.remote.devices

import android.content.SharedPreferences
import com.brirevik.spire.common.extensions.getFromJson
import com.brirevik.spire.common.extensions.putAsJson
import com.brirevik.spire.common.utils.DebugNotifier
import com.brirevik.spire.h.prefs.JsonPreferenceDelegate
import com.brirevik.spire.remote.data.SpireDeviceInformation
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.net.InetAddress

class SpireDeviceStore(private val prefs: SharedPreferences, moshi: Moshi) {

    private val spireDeviceAdapter = moshi.adapter(SpireDeviceInformation::class.java)
    /**
     * Built from a parameterized Map<String, SpireDeviceInformation> type because a plain class
     * token cannot carry the generic key and value types.
     */
    private val registeredDevicesAdapter: JsonAdapter<MutableMap<String, SpireDeviceInformation>> = moshi.adapter(
            Types.newParameterizedType(
                    Map::class.java,
                    String::class.java,
                    SpireDeviceInformation::class.java)
    )

    // Registered devices are stored as a map keyed by each device's unique ID.
    private fun getRegisteredSpireDevices(): MutableMap<String, SpireDeviceInformation> = prefs.getFromJson(REGISTERED_SPIRE_DEVICES, registeredDevicesAdapter) ?: mutableMapOf()

    /**
     * Set only when running on an emulator and null otherwise; as a var, callers can replace or
     * clear it.
     */
    var debugConnection: SpireDeviceConnectionInformation? =
            if (DebugNotifier.isEmulator()) {
                SpireDeviceConnectionInformation("SpireStudio",
                        InetAddress.getByAddress(byteArrayOf(10, 0, 2, 2)), "1")
            } else {
                null
            }

    var lastConnectedPairedSpireDevice : SpireDeviceInformation? by JsonPreferenceDelegate(prefs, spireDeviceAdapter, LAST_CONNECTED_PAIRED_SPIRE_DEVICE)

    /**
     * Reads and parses the stored map on every call, so the result reflects the most recent
     * registration.
     */
    fun isRegistered(uniqueID: String): Boolean = getRegisteredSpireDevices().containsKey(uniqueID)

    fun registerSpireDevice(spireDeviceInformation: SpireDeviceInformation) {
        // Registering an ID that is already stored replaces its entry, and the full map is
        // serialized again each time.
        getRegisteredSpireDevices().apply {
            put(spireDeviceInformation.uniqueId, spireDeviceInformation)
            prefs.putAsJson(REGISTERED_SPIRE_DEVICES, this, registeredDevicesAdapter)
        }

        // This is a separate preference write, made through the JSON delegate after the map has
        // been saved.
        lastConnectedPairedSpireDevice = spireDeviceInformation
    }

    companion object {
        private const val LAST_CONNECTED_PAIRED_SPIRE_DEVICE = "lastConnectedPairedSpireDevice"
        private const val REGISTERED_SPIRE_DEVICES = "registeredSpireDevices"
    }
}
