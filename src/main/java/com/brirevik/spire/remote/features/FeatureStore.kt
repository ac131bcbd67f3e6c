/*
 * Keeps the latest feature flag map reported by the remote side. State updates replace the map
 * whenever they include features, and a disconnect resets it to empty. Callers read flags through
 * the read-only view or the enabled check.
 */
package com.brirevik.spire.remote.features

import androidx.lifecycle.LiveData
import com.brirevik.spire.h.rx.BehaviorValue
import com.brirevik.spire.h.rx.ReadableValue
import com.brirevik.spire.remote.ConnectionState
import com.brirevik.spire.remote.RemoteEventListener
import com.brirevik.spire.remote.data.StateUpdateResponse

class FeatureStore(connectionState: LiveData<ConnectionState>) : FeatureFlags, RemoteEventListener {

    private val mutableFeatures : BehaviorValue<Map<String, Any>> = BehaviorValue(mapOf())
    override val featureFlags: ReadableValue<Map<String, Any>> = mutableFeatures

    init {
        // Feature flags are cleared whenever the connection is lost
        connectionState.observeForever {
            if (it is ConnectionState.Disconnected) mutableFeatures.value = mapOf()
        }
    }

    override fun onStateUpdate(response: StateUpdateResponse) {
        // A response without features leaves the current map as it is; a present map replaces the
        // old one entirely rather than merging with it.
        response.features?.let { mutableFeatures.value = it }
    }

    override fun isFeatureEnabled(feature: Feature): Boolean {
        // Only a Boolean true counts as enabled, so a string "true", the number 1, or a missing
        // key all give false.
        return hasFeature(feature) && featureFlags.value[feature.key] == true
    }

    fun hasFeature(feature: Feature) : Boolean = featureFlags.value.containsKey(feature.key)
}
