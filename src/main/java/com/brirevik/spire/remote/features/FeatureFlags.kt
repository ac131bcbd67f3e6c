/*
 * Exposes the current feature flag map and a check for whether a single feature is enabled.
 */
package com.brirevik.spire.remote.features

import com.brirevik.spire.h.rx.ReadableValue

interface FeatureFlags {
    val featureFlags: ReadableValue<Map<String, Any>>

    fun isFeatureEnabled(feature: Feature): Boolean
}
