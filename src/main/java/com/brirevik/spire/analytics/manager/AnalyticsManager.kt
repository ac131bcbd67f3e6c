/*
 * Sends app and hardware analytics to Mixpanel, and turns Firebase, Crashlytics, Facebook
 * auto-logging and the Crashlytics Timber tree on or off to follow the user's analytics
 * preference. Construction wires everything up: it registers with the subscription handler, sets
 * up Mixpanel, listens for preference changes and flushes when the internet returns. App events go
 * through trackEvent, which adds source, project and hardware properties. Events sent by the
 * hardware arrive through onAnalytics and get only hardware properties. Property lists become
 * maps, so a later pair with the same key replaces an earlier one.
 */
package com.brirevik.spire.analytics.manager

import android.content.Context
import android.content.SharedPreferences
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.facebook.FacebookSdk
import com.facebook.appevents.AppEventsLogger
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.brirevik.spire.R
import com.brirevik.spire.common.utils.FileSizeFormatter
import com.brirevik.spire.common.utils.RobolectricDetector
import com.brirevik.spire.common.utils.zerror
import com.brirevik.spire.di.logging.CrashlyticsTree
import com.brirevik.spire.analytics.data.AnalyticsEvent
import com.brirevik.spire.analytics.data.EventSource
import com.brirevik.spire.analytics.prefs.AnalyticsSettings
import com.brirevik.spire.network.data.networkstate.NetworkState
import com.brirevik.spire.project.model.CurrentProjectProvider
import com.brirevik.spire.remote.ConnectionStatus
import com.brirevik.spire.remote.RemoteEventListener
import com.brirevik.spire.remote.SpireSubscriptionHandler
import com.brirevik.spire.remote.data.HardwareStatusUpdateMessage
import com.brirevik.spire.remote.data.analytics.AnalyticsMessage
import com.brirevik.spire.remote.devices.SpireDeviceStore
import com.mixpanel.android.mpmetrics.MixpanelAPI
import timber.log.Timber
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class AnalyticsManager(
    private val context: Context,
    private val analyticsRepository: AnalyticsSettings,
    private val spireDevicesRepository: SpireDeviceStore,
    private val internetConnectionLiveData: LiveData<NetworkState>,
    private val spireRemoteConnectionModel: ConnectionStatus,
    private val projectModelProvider: CurrentProjectProvider,
    spireSubscriptionHandler: SpireSubscriptionHandler
) : RemoteEventListener {

    /**
     * Stays null under Robolectric, so every Mixpanel call here is skipped there and getDistinctId
     * returns null.
     */
    private var mixpanel: MixpanelAPI? = null
    /**
     * The same tree instance is planted and uprooted, so the membership checks in Timber.forest()
     * find it.
     */
    private var crashlyticsTree = CrashlyticsTree()

    /**
     * Kept in a field because SharedPreferences holds change listeners only weakly. Only the
     * analytics-enabled key has an effect, and it re-reads the stored value instead of assuming
     * the new state.
     */
    private val preferenceListener =
        SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
            if (key == context.getString(R.string.analytics_enabled_preference_key)) {
                if (analyticsRepository.analyticsEnabled) {
                    enableTracking()
                } else {
                    disableTracking()
                }
            }
        }

    init {
        // From here on the handler can call onAnalytics and onHardwareStatusUpdate.
        spireSubscriptionHandler.addObserver(this)

        if (!RobolectricDetector.isRobolectric()) {
            // The third argument starts Mixpanel opted out when analytics are off, so nothing is
            // sent before the user opts in.
            mixpanel = MixpanelAPI.getInstance(context, "YOUR_MIXPANEL_TOKEN", !analyticsRepository.analyticsEnabled)
            val mixpanelDistinctId = mixpanel?.distinctId
            Timber.d("Mixpanel distinct id = $mixpanelDistinctId")
            // Events and the people profile are tied to the same distinct id.
            mixpanel?.identify(mixpanelDistinctId)
            mixpanel?.people?.identify(mixpanelDistinctId)
            val sdf = SimpleDateFormat("MMM d, hh:mm aaa", Locale.getDefault())
            // setOnce keeps the first value, so the creation time stays the one from the first
            // run, stored as locale-dependent text rather than a timestamp.
            mixpanel?.people?.setOnce("\$created", sdf.format(Calendar.getInstance().time))
        }

        // Registered before the startup check below, so a change made after this point reaches the
        // listener.
        analyticsRepository.preferences.registerOnSharedPreferenceChangeListener(preferenceListener)

        // Only enabling happens at startup; when analytics are off, Mixpanel is already opted out
        // through the constructor flag.
        if (analyticsRepository.analyticsEnabled) {
            enableTracking()
        }

        // observeForever delivers the current value at once, so a device that is already online
        // with analytics on flushes right after construction.
        internetConnectionLiveData.observeForever(Observer<NetworkState> {
            if (it is NetworkState.Connected && analyticsRepository.analyticsEnabled) {
                // try out sending events to mixpanel if we connect to the internet
                flush()
            }
        })
    }

    private fun disableTracking() {
        // We want no data collection if the user opts out of analytics.
        mixpanel?.optOutTracking()
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(false)
        FirebaseAnalytics.getInstance(context).setAnalyticsCollectionEnabled(false)
        FacebookSdk.setAutoLogAppEventsEnabled(false)
        // Timber.uproot throws for a tree that is not planted, so the membership check has to come
        // first.
        if (crashlyticsTree in Timber.forest()) {
            Timber.uproot(crashlyticsTree)
        }
    }

    private fun enableTracking() {
        // Opt back in to logging.
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true)
        FirebaseAnalytics.getInstance(context).setAnalyticsCollectionEnabled(true)
        FacebookSdk.setAutoLogAppEventsEnabled(true)
        if (mixpanel?.hasOptedOutTracking() == true) {
            mixpanel?.optInTracking()
        }
        // The check keeps the tree from being planted twice, which would send each log line to
        // Crashlytics twice.
        if (crashlyticsTree !in Timber.forest()) {
            Timber.plant(crashlyticsTree)
        }
    }

    /** Whether the user has opted in to analytics (the settings screen's analytics_enabled). */
    val isEnabled: Boolean get() = analyticsRepository.analyticsEnabled

    /**
     * Mixpanel attaches registered super properties to every later event, and registering a key
     * again replaces its old value.
     */
    fun setUserProperties(superProperties: Map<String, Any?>) {
        Timber.d("Received analytics super properties - $superProperties")
        mixpanel?.registerSuperPropertiesMap(superProperties)
    }

    fun setHardwareSerialNumber(serialNumber: String?) {
        // A null serial leaves the existing profile value as it is rather than clearing it.
        if (serialNumber != null) {
            mixpanel?.people?.set("Hardware serial number", serialNumber)
        }
    }

    fun setPerformanceGenres(genres: List<String>?) {
        if (genres != null) {
            mixpanel?.people?.set("performance_genre", genres)
        }
    }

    fun getDistinctId(): String? {
        return mixpanel?.distinctId
    }

    /**
     * Sends queued Mixpanel events now instead of waiting for Mixpanel's own schedule.
     */
    fun flush() {
        mixpanel?.flush()
        Timber.d("Flushed Mixpanel analytics")
    }

    /**
     * Builds hardware related event properties for report in Mixpanel. These are properties that
     * would accompany Spire Hardware analytics events.
     *
     */
    private fun buildHardwareEntries(): MutableList<Pair<String, Any?>> {
        // Hardware connected is always present; ID, serial number and type are added only while
        // connected, and each may be null if there is no last paired device. For example, a
        // disconnected app yields one pair and a connected one yields four.
        val entries = mutableListOf<Pair<String, Any?>>()
        val isAppConnectedToSpire = spireRemoteConnectionModel.isConnected()
        entries.add("Hardware connected" to isAppConnectedToSpire)
        if (isAppConnectedToSpire) {
            entries.add("Hardware ID" to spireDevicesRepository.lastConnectedPairedSpireDevice?.uniqueId)
            entries.add("Hardware serial number" to spireDevicesRepository.lastConnectedPairedSpireDevice?.serialNumber)
            entries.add("Hardware type" to spireDevicesRepository.lastConnectedPairedSpireDevice?.machineType?.familyName)
        }

        return entries
    }

    /**
     * Used by onAnalytics, it returns only the hardware pairs, without Source or Project ID.
     */
    private fun deviceEntries(): MutableList<Pair<String, Any?>> {
        return buildHardwareEntries()
    }

    /**
     * Builds local event properties for report in Mixpanel. These are properties that would
     * accompany Android Phone analytics events.
     *
     * @param  eventSource   the source of the event, either [EventSource.Hardware] or
     * [EventSource.Android].
     */
    private fun buildLocalEventProperties(eventSource: EventSource): List<Pair<String, Any?>> {
        // Source comes first and the hardware pairs come last. Project ID is added only when a
        // current project is present.
        return mutableListOf<Pair<String, Any?>>(
            "Source" to eventSource.name
        ).apply {
            val currentProject = projectModelProvider.currentProject.value
            if (currentProject.isPresent) {
                add("Project ID" to currentProject.get().id)
            }

            addAll(buildHardwareEntries())
        }
    }

    private fun getSuperProperties(event: AnalyticsEvent): Map<String, Any?> {
        val superProperties = event.superProperties
        // A missing list becomes an empty map, so setUserProperties then registers nothing.
        return superProperties?.toMap() ?: mapOf()
    }

    private fun getEventProperties(event: AnalyticsEvent): List<Pair<String, Any?>> {
        return event.eventProperties ?: listOf()
    }

    fun unregisterSuperProperty(superPropertyName: String) {
        Timber.d("Unregistering super property \"$superPropertyName\"")
        mixpanel?.unregisterSuperProperty(superPropertyName)
    }

    private fun trackMixpanelEvent(name: String, entries: List<Pair<String, Any?>>) {
        // With duplicate keys, toMap keeps the last pair; for example, ("Source","x") followed by
        // ("Source","Android") sends Source = Android.
        val eventProperties = entries.toMap()
        mixpanel?.let { m ->
            m.trackMap(name, eventProperties)
            Timber.d("Tracked analytics event in Mixpanel (opted out = ${m.hasOptedOutTracking()}) - $name - $eventProperties")
        }
    }

    /**
     * Super properties are registered before the source check, so they stay registered even when
     * the event itself is dropped.
     */
    fun trackEvent(event: AnalyticsEvent) {
        Timber.d("Received analytics event - $event")

        // Register super properties from this event to Mixpanel.
        setUserProperties(getSuperProperties(event))

        val entries = getEventProperties(event).toMutableList()
        // The constructor defaults eventSource to Android, so this branch is reached only when
        // null is passed explicitly; it calls zerror and tracks nothing.
        val eventSource = event.eventSource ?: run {
            zerror("Must have eventSource for a local event")
            return
        }
        // Local pairs follow the event's own pairs, so Source, Project ID and the hardware keys
        // replace same-named event properties.
        entries += buildLocalEventProperties(eventSource)

        trackMixpanelEvent(event.name, entries)
    }

    fun trackDialogDismissed(dialogTitle: String) {
        // Relies on the default source, so this event is sent with Source = Android.
        trackEvent(AnalyticsEvent("Dialog dismissed", listOf("Dialog title" to dialogTitle)))
    }

    override fun onAnalytics(response: AnalyticsMessage) {
        Timber.d("Received analytics event from Spire Device - $response")
        val name = response.eventName
        val properties = response.eventProperties

        // Built with no super properties and no source; it never goes through trackEvent and only
        // reuses getEventProperties.
        val event = AnalyticsEvent(
            name,
            properties.map { it.key to it.value },
            null,
            null
        )
        // Device pairs come last, so they replace any same-named property sent by the hardware; no
        // Source or Project ID is added.
        val props = getEventProperties(event) + deviceEntries()
        trackMixpanelEvent(event.name, props)
    }

    fun logMessage(event: String) {
        // Facebook's logger sends explicit events whatever the auto-logging flag: only while opted in.
        if (!analyticsRepository.analyticsEnabled) return
        AppEventsLogger.newLogger(context).logEvent(event)
    }

    override fun onHardwareStatusUpdate(response: HardwareStatusUpdateMessage) {
        // Registered as a super property rather than tracked as an event, so the latest storage
        // figure goes with every later Mixpanel event.
        setUserProperties(
            mapOf(
                "Hardware storage available" to (
                    FileSizeFormatter.toMegabytesPrecise(
                        response.storageAvailable
                    )
                    )
            )
        )
    }
}
