/*
 * Reports whether Build.FINGERPRINT equals "robolectric", offered both as a property and as a
 * function.
 */
package com.brirevik.spire.common.utils

import android.os.Build

object RobolectricDetector {
    val isRobolectric: Boolean
        get() = "robolectric" == Build.FINGERPRINT

    @JvmName("isRobolectricFunction")
    fun isRobolectric(): Boolean = isRobolectric
}
