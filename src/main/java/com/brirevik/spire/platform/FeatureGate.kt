package com.brirevik.spire.platform

/**
 * Gate for turning Wi-Fi on from the app (and scanning right after): apps may switch Wi-Fi on
 * only up to Android 9.
 */
object FeatureGate {
    fun isEnabled(): Boolean = AndroidVersion.legacyAndroid
}
