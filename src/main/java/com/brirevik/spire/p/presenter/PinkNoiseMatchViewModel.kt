/*
 * Backs UI actions for device features: it exposes whether the pink noise match EQ flag is on,
 * flips that flag by sending a SetFeaturesCommand through RemoteRequests, and turns the command's
 * result into a text alert. The other actions hand off directly to LeakCanaryConfig,
 * FirmwareManager and a remote debug mode command.
 */
package com.brirevik.spire.p.presenter

import androidx.lifecycle.LiveData
import androidx.lifecycle.LiveDataReactiveStreams
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.brirevik.spire.h.leak.LeakCanaryConfig
import com.brirevik.spire.firmware.manager.FirmwareManager
import com.brirevik.spire.playback.sendRequest
import com.brirevik.spire.remote.RemoteRequests
import com.brirevik.spire.remote.data.debug.SetFeaturesCommand
import com.brirevik.spire.remote.data.debug.SetRemoteDebugModeCommand
import com.brirevik.spire.remote.data.toSerializedCommand
import com.brirevik.spire.remote.features.Feature
import com.brirevik.spire.remote.features.FeatureFlags
import com.brirevik.spire.settings.NonPersistentSettings
import timber.log.Timber
import javax.inject.Inject

class PinkNoiseMatchViewModel @Inject constructor(
    private val commandClient: RemoteRequests,
    spireDeviceFeaturesModel: FeatureFlags,
    private val leakCanaryConfiguration: LeakCanaryConfig,
    private val firmwareManager: FirmwareManager,
    val mutableNonNonPersistentSettingsHolder: NonPersistentSettings
) : ViewModel() {
    /**
     * Each emission only triggers a re-read through isFeatureEnabled, so the LiveData holds this
     * one feature's state rather than the emitted flags.
     */
    val isPinkNoiseMatchEQEnabled: LiveData<Boolean> = LiveDataReactiveStreams.fromPublisher(
        spireDeviceFeaturesModel.featureFlags
            .flowable
            .map { spireDeviceFeaturesModel.isFeatureEnabled(Feature.ENABLE_PINK_NOISE_MATCH_EQ) }
    )

    private val _alert = MutableLiveData<String>()

    val alert: LiveData<String> = _alert

    fun setLeakCanaryEnabled(enabled: Boolean) {
        leakCanaryConfiguration.setEnabled(enabled)
    }

    fun togglePinkNoiseMatch() {
        // The value stays null until the LiveData has received an emission; in that case the flag
        // counts as off, so the toggle sends true.
        val current = isPinkNoiseMatchEQEnabled.value ?: false
        val newEnabled = current.not()
        val featureFlagValues = mapOf(Feature.ENABLE_PINK_NOISE_MATCH_EQ.key to newEnabled)
        val command = SetFeaturesCommand(featureFlagValues)
        commandClient.sendRequest(
            command.toSerializedCommand()
        ) { successful, error ->
            reportResultMessage(
                success = when (error) {
                    // A non-null error always reports failure; with no error, the callback's own
                    // success flag decides.
                    null -> successful
                    else -> {
                        Timber.w("Command '${command.commandName}' failed: $error")
                        false
                    }
                },
                enable = newEnabled,
                featureName = "enable pink noise match EQ"
            )
        }
    }

    fun restartFirmware() {
        firmwareManager.reset()
    }

    fun enableRemoteDebugMode() {
        commandClient.sendRequest(SetRemoteDebugModeCommand(true))
    }

    private fun reportResultMessage(success: Boolean, enable: Boolean, featureName: String) {
        // The message states the requested state (newEnabled), not one the device has confirmed.
        _alert.value = createMessage(success, enable, featureName)
    }

    private fun createMessage(success: Boolean, enable: Boolean, featureName: String): String? {
        // For example, with success false and enable true the message reads "Failed setting the
        // enable pink noise match EQ to enabled."
        val enableVerb = if (enable) "enabled" else "disabled"
        val message = if (success) {
            "Successfully $enableVerb the $featureName."
        } else {
            "Failed setting the $featureName to $enableVerb."
        }
        return message
    }
}
