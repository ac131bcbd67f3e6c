/*
 * Reports whether any activity resolves the intent under default-only matching.
 */
package com.brirevik.spire.common.extensions

import android.content.Intent
import android.content.pm.PackageManager

fun PackageManager.activityExists(intent: Intent): Boolean =
        resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null
