/*
 * Builds a share chooser limited to apps that both handle the given intent and pass a filter. It
 * clones the intent once per allowed activity and pins each clone to that activity's package and
 * class.
 */
package com.brirevik.spire.q.importing

import android.content.Context
import android.content.Intent
import android.content.pm.ResolveInfo
import timber.log.Timber

object ShareIntentBuilder {
    fun createChooser(
        context: Context,
        intent: Intent,
        title: String,
        appFilter: (ResolveInfo) -> Boolean
    ): Intent? {
        // Each empty stage returns null, so at least one targeted intent remains for the removal
        // below.
        val targetedShareIntents = context.packageManager.queryIntentActivities(intent, 0)
            .ifEmpty {
                Timber.w("No intent activities matching intent $intent")
                return null
            }
            .filter(appFilter)
            .ifEmpty {
                Timber.w("Filtered apps empty")
                return null
            }
            .map {
                (intent.clone() as Intent).apply {
                    setPackage(it.activityInfo.packageName)
                    setClassName(it.activityInfo.packageName, it.activityInfo.name)
                }
            }
            .toMutableList()

        // The last targeted intent becomes the chooser's main target, and the rest are offered as
        // initial intents.
        val lastIntent = targetedShareIntents.removeAt(targetedShareIntents.lastIndex)
        Timber.d("Creating chooser intent with target $lastIntent")

        return Intent.createChooser(lastIntent, title).apply {
            putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toTypedArray())
        }
    }

    fun appFilterForSdk(sdkVersion: Int): (ResolveInfo) -> Boolean = { info ->
        Timber.v("Available share target: ${info.activityInfo.packageName}")
        when {
            // Above SDK 25, two packages are excluded. From 2 through 25, only one is excluded. At
            // 1 or lower, every app is kept.
            sdkVersion > 25 -> {
                info.activityInfo.packageName != "com.samsung.android.messaging" &&
                    info.activityInfo.packageName != "com.google.android.gm"
            }
            sdkVersion > 1 -> {
                info.activityInfo.packageName != "com.samsung.android.messaging"
            }
            else -> true
        }
    }
}
