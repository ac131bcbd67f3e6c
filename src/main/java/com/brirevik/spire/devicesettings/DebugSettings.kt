/*
 * Exposes developer toggles as read-only booleans. Each one is delegated to
 * TypedPreferenceDelegate over the default shared preferences, with a key taken from a string
 * resource and false passed alongside it. Being a Singleton, every injection site shares one
 * instance and one preferences handle.
 */
package com.brirevik.spire.devicesettings

import android.content.Context
import androidx.preference.PreferenceManager
import com.brirevik.spire.R
import com.brirevik.spire.h.prefs.TypedPreferenceDelegate
import com.brirevik.spire.settings.NonPersistentSettingsHolder
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Developer-only settings, read from the default shared preferences.
 */
@Singleton
class DebugSettings @Inject constructor(context:Context, nonPersistentSettingsHolder: NonPersistentSettingsHolder) {

    /**
     * This is the same default preferences file that KeepScreenAwakeSettings and
     * SpireDeviceSettings open, so keys across these classes share one namespace.
     */
    private val preferences = PreferenceManager.getDefaultSharedPreferences(context)
    private val nonPersistentSettingsHolder = nonPersistentSettingsHolder

    /**
     * Declared val, so this class only ever reads the value. The key comes from a string resource,
     * so changing that resource's text changes which stored entry is read.
     */
    val isCopyPasteEnabled by TypedPreferenceDelegate(preferences,
            context.getString(R.string.debug_preference_copy_paste_enabled_key),
            false)

    val isLeakCanaryEnabled by TypedPreferenceDelegate(preferences,
            context.getString(R.string.debug_preference_leakcanary_enabled_key),
            false)

    val isLocalProjectViewEnabled by TypedPreferenceDelegate(preferences,
            context.getString(R.string.debug_preference_local_project_view_key),
            false)

    val isLocalImportEnabled by TypedPreferenceDelegate(preferences,
            context.getString(R.string.debug_preference_local_import_key),
            false)

    /**
     * Unlike the others, this key's resource name lacks the debug_preference_ prefix, but it is
     * still read from the same preferences file.
     */
    val isMergeTracksEnabled by TypedPreferenceDelegate(preferences,
            context.getString(R.string.enable_merge_tracks_key),
            false)

    val isTonosWifiSearchEnabled by TypedPreferenceDelegate(preferences,
            context.getString(R.string.debug_preference_tonos_wifi_search_key),
            false)

    val isCreativeControlEnabled by TypedPreferenceDelegate(preferences,
            context.getString(R.string.debug_preference_creative_control_key),
            false)

    val isProjectListSearchEnabled by TypedPreferenceDelegate(preferences,
            context.getString(R.string.debug_preference_project_list_search_key),
            false)

    /**
     * Whether locally opened projects (no device connected) also load their waveforms, as
     * ProjectLoadManager asks; this is what the local project view setting turns on.
     */
    fun isDebugAudioLoadEnabled(): Boolean = isLocalProjectViewEnabled


}
