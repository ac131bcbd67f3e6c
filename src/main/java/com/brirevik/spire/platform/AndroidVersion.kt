package com.brirevik.spire.platform

import android.os.Build

/**
 * The property is evaluated once, when this object is first used; SDK_INT does not change at
 * runtime.
 */
object AndroidVersion {
// True on Android 9 and below
val legacyAndroid = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q

val isLegacyAndroid: Boolean
    get() = legacyAndroid
}
