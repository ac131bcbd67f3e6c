/*
 * Checks fine-location permission and then the Play services location settings before
 * location-dependent work may begin. startCheck drives the flow: a missing permission emits on
 * permissionRequests, otherwise requestLocationSettings sends an asynchronous check whose result
 * arrives in handleSettingsResult. That callback emits on settingsReady or on resolutions.
 * requestInProgress is shared by all these steps so overlapping startCheck calls are dropped until
 * the current check ends.
 */
package com.brirevik.spire.connection.manager

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.google.android.gms.location.SettingsClient
import com.google.android.gms.tasks.Task
import com.brirevik.spire.connection.manager.LocationResolution.ChangeUnavailable
import com.brirevik.spire.connection.manager.LocationResolution.ResolutionRequired
import io.reactivex.Flowable
import io.reactivex.processors.PublishProcessor
import timber.log.Timber
import java.util.concurrent.TimeUnit

/**
 * Checks that location-based permissions (see [hasLocationPermission]) and settings have
 * been granted and enabled before proceeding.
 */
class LocationSettingsChecker(private val context: Context) : LocationEvents {
    /**
     * PublishProcessor keeps no last value, so a subscriber added after an emission misses it;
     * subscribe before calling startCheck.
     */
    private val settingsReadySubject = PublishProcessor.create<Unit>()
    val settingsReady: Flowable<Unit> = settingsReadySubject

    /** signals that we need the user to grant us location permission */
    private val permissionRequestSubject = PublishProcessor.create<Unit>()
    override val permissionRequests: Flowable<Unit> = permissionRequestSubject

    private val resolutionSubject = PublishProcessor.create<LocationResolution>()
    override val resolutions: Flowable<LocationResolution> = resolutionSubject

    private val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    /**
     * Set when a check starts and cleared on every exit path (missing permission, success, each
     * failure branch), so at most one settings request is pending at a time.
     */
    private var requestInProgress = false

    fun startCheck() {
        if (requestInProgress) {
            Timber.d("Not checking location and permissions. Request already in progress.")
            return
        }

        requestInProgress = true

        if (!hasLocationPermission()) {
            Timber.d("Location permissions not granted, signaling")
            // Cleared before emitting so a subscriber that reacts by calling startCheck again
            // synchronously is not rejected as a duplicate.
            requestInProgress = false
            permissionRequestSubject.onNext(Unit)
            return
        }
        requestLocationSettings()
    }

    /**
     * @return true if Location services are enabled on the device
     */
    fun isLocationEnabled() = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
            locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)


    private fun requestLocationSettings() {
        Timber.d("Checking location services")
        // A low-power request with a 10 s interval and a 5 s fastest interval only describes which
        // settings must be on; checkLocationSettings requests no location updates.
        val locationRequest = LocationRequest()
        locationRequest.interval = TimeUnit.SECONDS.toMillis(10)
        locationRequest.fastestInterval = TimeUnit.SECONDS.toMillis(5)
        locationRequest.priority = LocationRequest.PRIORITY_LOW_POWER

        val requestBuilder = LocationSettingsRequest.Builder()
            .addLocationRequest(locationRequest)
            .setAlwaysShow(true)
        val client: SettingsClient = LocationServices.getSettingsClient(context)

        // Completes asynchronously, so requestInProgress stays true until handleSettingsResult
        // runs.
        client.checkLocationSettings(requestBuilder.build())
            .addOnCompleteListener(this::handleSettingsResult)
    }

    /**
     * Signals [settingsReady] if the location settings check completed without exception;
     * otherwise signals a [LocationResolution] for the status codes that have one.
     */
    fun handleSettingsResult(locationSettingsResponse: Task<LocationSettingsResponse>) {
        try {
            // getResult rethrows a failure of type ApiException, which sends control to the catch
            // block; the response and its states may be null, hence the safe calls.
            val response = locationSettingsResponse.getResult(ApiException::class.java)
            val settings = response?.locationSettingsStates
            Timber.d("Checked location settings without exception. " +
                "isLocationPresent: ${settings?.isLocationPresent}, " +
                "isLocationUsable: ${settings?.isLocationUsable}")

            requestInProgress = false
            settingsReadySubject.onNext(Unit)
        } catch (exception: ApiException) {
            // Only RESOLUTION_REQUIRED and SETTINGS_CHANGE_UNAVAILABLE produce an event; any other
            // code ends the check without emitting on any stream.
            when (exception.statusCode) {
                LocationSettingsStatusCodes.RESOLUTION_REQUIRED -> {
                    Timber.d("Location services not enabled - resolution required")
                    requestInProgress = false
                    // The exception is passed on so a subscriber can show the system dialog that
                    // lets the user turn location on.
                    resolutionSubject.onNext(ResolutionRequired(exception as ResolvableApiException))
                }
                LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE -> {
                    Timber.e(exception, "settings change unavailable")
                    requestInProgress = false
                    resolutionSubject.onNext(ChangeUnavailable)
                }
                else -> {
                    Timber.w("Not handling scanning exception status code ${exception.statusCode}")
                    requestInProgress = false
                }
            }
        }
    }

    fun hasLocationPermission(): Boolean {
        // Only ACCESS_FINE_LOCATION is checked, so coarse location alone counts as not granted.
        val hasPermission = context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
        return hasPermission
    }
}
