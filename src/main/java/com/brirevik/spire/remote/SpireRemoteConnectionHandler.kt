/*
 * Connects the remote client to a device, keeps that connection's state and tears it down again.
 * connect publishes Connecting and asks the client for a handshake. The reply is handled in a
 * coroutine by handleHandshakeResponse, which fetches the device's version info and resolves a
 * ConnectionState. handleConnectionState then builds and stores the device information, applies
 * capabilities, features and encryption, starts heartbeats and publishes the state on the main
 * thread. Heartbeat state feeds the shared MediatorLiveData, and a Disconnected heartbeat calls
 * disconnect. retryHandshake resends the handshake only while heartbeats are active, and marks the
 * reply as a retry so heartbeats are not started twice.
 */
package com.brirevik.spire.remote

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import com.brirevik.spire.common.extensions.fromJsonSafely
import com.brirevik.spire.common.extensions.toJsonSafely
import com.brirevik.spire.common.utils.zerror
import com.brirevik.spire.json.Global
import com.brirevik.spire.firmware.data.SpireDeviceVersionInfo
import com.brirevik.spire.devicesettings.SpireDeviceSettings
import com.brirevik.spire.project.nativewrapper.EncryptionApi
import com.brirevik.spire.remote.capabilities.ConnectionStateCache
import com.brirevik.spire.remote.command.SpireRemoteConnectionHandlerUtils
import com.brirevik.spire.remote.data.RemoteCommand
import com.brirevik.spire.remote.data.SerializedCommand
import com.brirevik.spire.remote.data.SpireDeviceInformation
import com.brirevik.spire.remote.data.StateUpdateResponse
import com.brirevik.spire.remote.data.pairing.EncryptionInfo
import com.brirevik.spire.remote.data.pairing.HandshakeCommand
import com.brirevik.spire.remote.data.pairing.HandshakeSetupCommand
import com.brirevik.spire.remote.devices.SpireDeviceStore
import com.brirevik.spire.remote.features.FeatureStore
import com.squareup.moshi.Json
import com.squareup.moshi.JsonAdapter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber
import java.net.InetAddress
import kotlin.reflect.full.memberFunctions
import kotlin.reflect.full.memberProperties

class SpireRemoteConnectionHandler(
    private val spireRemote: RemoteClient,
    private val clientUID: String,
    private val spireDevicesRepository: SpireDeviceStore,
    private val heartbeatManager: SpireRemoteHeartbeatManager,
    private val connectionState: MediatorLiveData<ConnectionState>,
    private val spireSubscriptionHandler: SpireSubscriptionHandler,
    private val spireDeviceSettingsRepository: SpireDeviceSettings,
    private val capabilitiesModel: ConnectionStateCache,
    private val spireDeviceFeaturesModel: FeatureStore,
    private val encryptionUtils: EncryptionApi
) {
    /**
     * Holds the device that the last successful handshake produced. It is null before that and is
     * cleared by disconnect. It is written from the handshake coroutine, not from the main thread.
     */
    private var deviceInformation: SpireDeviceInformation? = null

    /**
     * Read once at construction. Both the connect and retry guards check its isActive flag.
     */
    private val heartbeatState = heartbeatManager.connectionState

    init {
        // The mediator only forwards heartbeat changes while it has an active observer. This
        // observer never writes connectionState itself; it only triggers disconnect.
        connectionState.addSource(heartbeatState, HeartbeatStateObserver())
    }

    private inner class HeartbeatStateObserver :
        Observer<SpireRemoteHeartbeatManager.HeartbeatConnectionState> {
        /**
         * Only Disconnected acts. Every other heartbeat state is ignored, so heartbeats that are
         * starting or running leave the connection state untouched.
         */
        override fun onChanged(state: SpireRemoteHeartbeatManager.HeartbeatConnectionState) {
            when (state) {
                SpireRemoteHeartbeatManager.HeartbeatConnectionState.Disconnected -> {
                    Timber.w("Heartbeats stopped. Disconnecting.")
                    disconnect()
                }

                else -> {
                }
            }
        }
    }

    /**
     * Applies the information contained in a handshake response
     *
     * @return false if an error occurred while applying the response, true otherwise
     */
    private fun applyHandshakeResponse(response: StateUpdateResponse): Boolean {
        // A null flag leaves the stored setting as it was.
        response.automaticPowerDownEnabled?.let {
            spireDeviceSettingsRepository.automaticPowerDownEnabled = it
            Timber.d("Handshake: Spire device automatic power down enabled = $it")
        }

        val capabilities = response.capabilities
        if (capabilities != null) {
            // Missing capabilities are logged but do not fail the handshake; the cache then keeps
            // whatever it held before.
            capabilitiesModel.cache = capabilities
        } else {
            Timber.e("The handshake response must contain the device's capabilities")
        }

        // The feature store gets the whole response whether or not capabilities were present.
        spireDeviceFeaturesModel.onStateUpdate(response)

        val encryptionInfo = response.encryptionInfo
        if (encryptionInfo != null) {
            // Encryption is switched on before the secret is derived from the device's public key.
            // A failed derivation returns false, and the caller disconnects with
            // RemoteTaskError.Disconnected.
            encryptionUtils.setEncryptionEnabled(true)
            val sharedSecretCalculated =
                encryptionUtils.calculateAndStoreSharedSecret(encryptionInfo.publicKey)
            if (!sharedSecretCalculated) {
                zerror("Failed to calculate encryption shared secret")
                return false
            }
            Timber.d("Encryption enabled and shared secret successfully calculated")
        } else {
            encryptionUtils.setEncryptionEnabled(false)
            Timber.d("Encryption unsupported by the Spire device, will not encrypt")
        }

        return true
    }

    /**
     * Connects the remote to a Spire device at the given ip address. If [setupHandshake] is true
     * then an expanded handshake will be performed.
     */
    fun connect(ipAddress: InetAddress, setupHandshake: Boolean) {
        Timber.d("Connecting remote to IP $ipAddress, using setup handshake: $setupHandshake")

        // LiveData value assignment must happen on the main thread, so connect is expected to be
        // called there.
        connectionState.value = ConnectionState.Connecting

        // A live heartbeat means a session already exists, so connecting again is refused here;
        // retryHandshake is the path for that case.
        if (heartbeatState.value?.isActive == true) {
            zerror("Heartbeat connection should not be active when connecting SpireRemote")
            return
        }

        // The client's callback goes through GlobalScope.launch, which runs on
        // Dispatchers.Default. Every LiveData write inside is wrapped back onto Dispatchers.Main.
        spireRemote.performHandshake(ipAddress, clientUID, setupHandshake) { response, error ->
            GlobalScope.launch {
                handleHandshakeResponse(response, error, setupHandshake, false)
            }
        }
    }

    /**
     * Disconnects from the currently connected Spire device, clears the current session and
     * cleans up heartbeat handling
     *
     * @param error the error that caused the disconnect, if any
     */
    fun disconnect(error: RemoteTaskError? = null) {
        Timber.i("Disconnecting - error is $error")

        // Once the state is Disconnected, further calls do nothing, so the first error reported is
        // the one kept.
        if (connectionState.value is ConnectionState.Disconnected) {
            return
        }

        heartbeatManager.disconnect()
        deviceInformation = null
        spireRemote.resetSession()
        // A null error yields Disconnected(null), as after a handshake timeout.
        connectionState.value = ConnectionState.Disconnected(error)
    }

    private suspend fun handleConnectionState(
        connectionState: ConnectionState,
        response: StateUpdateResponse?,
        isHandshakeRetry: Boolean,
        deviceVersionInfo: SpireDeviceVersionInfo
    ) {
        // Only these three outcomes build device information. Disconnected tears down, and any
        // other state is published as it is.
        if (connectionState is ConnectionState.LimitedByApiMismatch || connectionState == ConnectionState.Connected || connectionState == ConnectionState.Unknown) {
            val (newDeviceInformation, errorMessage) = SpireRemoteConnectionHandlerUtils.getSpireDeviceInformation(
                spireRemote,
                spireDevicesRepository,
                response,
                deviceVersionInfo
            )
            val deviceInfo: SpireDeviceInformation? = newDeviceInformation
            if (deviceInfo == null) {
                zerror("Failed to create SpireDeviceInformation. Disconnecting.")
                withContext(Dispatchers.Main) {
                    disconnect(RemoteTaskError.UnknownError(errorMessage))
                }
                return
            }

            // Devices that resolve as LimitedByApiMismatch or Unknown are registered in the store;
            // a plain Connected result skips registration.
            if (connectionState != ConnectionState.Connected) {
                spireDevicesRepository.registerSpireDevice(deviceInfo)
            }

            deviceInformation = deviceInfo

            // A missing body means no device public key, so encryption is turned off rather than
            // left in its previous setting.
            if (response != null) {
                // If there was a problem applying the handshake we should bail out and disconnect
                if (applyHandshakeResponse(response) == false) {
                    withContext(Dispatchers.Main) {
                        disconnect(RemoteTaskError.Disconnected)
                    }
                    return
                }
            } else {
                Timber.d("Encryption disabled due to lack of handshake response body")
                encryptionUtils.setEncryptionEnabled(false)
            }

            // Retries only run while heartbeats are active, so starting them again is skipped.
            if (!isHandshakeRetry) {
                withContext(Dispatchers.Main) {
                    heartbeatManager.start()
                }
            }
        } else if (connectionState is ConnectionState.Disconnected) {
            withContext(Dispatchers.Main) {
                disconnect(connectionState.error)
            }
            return
        }

        // The constructor's LiveData is reached through the outer this, because the parameter
        // shadows its name.
        withContext(Dispatchers.Main) {
            this@SpireRemoteConnectionHandler.connectionState.value = connectionState

            // For Unknown, the handshake body is dispatched to subscribers as a state update. A
            // null body throws inside this main-thread coroutine.
            if (connectionState is ConnectionState.Unknown) {
                response?.let { spireSubscriptionHandler.dispatchStateUpdate(it) }
                    ?: throw IllegalStateException("Connected but handshake response was null")
            }
        }
    }

    internal suspend fun handleHandshakeResponse(
        response: StateUpdateResponse?,
        error: SpireRemoteTaskError?,
        setupHandshake: Boolean,
        isHandshakeRetry: Boolean
    ) {
        // Error code 3 is a socket timeout
        if (error != null && error.version == 3) {
            // A timeout disconnects with no error attached, unlike the version-info failure below.
            Timber.w("Handshake timed out. Disconnecting.")
            withContext(Dispatchers.Main) {
                disconnect()
            }

            return
        }

        // Version info is fetched after every handshake, including retries. Its error message
        // becomes the UnknownError text if the fetch fails.
        val (deviceVersionInfo, deviceVersionInfoErrorMessage) =
            SpireRemoteConnectionHandlerUtils.getSpireDeviceVersionInfo(spireRemote, currentApiVersion = 0)
        if (deviceVersionInfo == null) {
            Timber.w("Failed to get Spire device version info. Disconnecting.")
            withContext(Dispatchers.Main) {
                disconnect(
                    RemoteTaskError.UnknownError(
                        deviceVersionInfoErrorMessage
                    )
                )
            }
            return
        }

        // The resolved state depends on the setup flag, the device version and any handshake
        // error. A non-null error does not by itself end the connection here.
        val connectionState = SpireRemoteConnectionHandlerUtils.resolveHandshakeResult(
            setupHandshake,
            deviceVersionInfo,
            error
        )

        return handleConnectionState(connectionState, response, isHandshakeRetry, deviceVersionInfo)
    }

    /**
     * @return information about the currently connected Spire device, or null if did not connect
     */
    fun getDeviceInformationOrNull() = deviceInformation

    /**
     * Resends the handshake over the active heartbeat connection
     */
    fun retryHandshake(setupHandshake: Boolean) {
        // Retrying needs the live heartbeat connection; otherwise it only reports an error and
        // sends nothing.
        if (heartbeatState.value?.isActive == true) {
            // The setup and plain commands take the same arguments, including the local public
            // key, and differ only in type and therefore in command name.
            val command: RemoteCommand<StateUpdateResponse> = if (setupHandshake) {
                HandshakeSetupCommand(
                    "24.8",
                    clientUID,
                    EncryptionInfo(encryptionUtils.getLocalPublicKey())
                )
            } else {
                HandshakeCommand(
                    "24.8",
                    clientUID,
                    EncryptionInfo(encryptionUtils.getLocalPublicKey())
                )
            }

            val commandClass = command::class
            val hasJsonAnnotation = { annotations: List<Annotation> -> annotations.any { it is Json } }
            // Stays null for commands with no Json-annotated property, function or constructor
            // parameter, so the request then carries no body.
            var body: String? = null
            // Only commands with annotated members or constructor parameters get a serialized body
            if (commandClass.memberProperties.any { hasJsonAnnotation(it.annotations) } ||
                commandClass.memberFunctions.any { hasJsonAnnotation(it.annotations) } ||
                commandClass.constructors.any { constructor ->
                    constructor.parameters.any { hasJsonAnnotation(it.annotations) }
                }
            ) {
                // The adapter is looked up for the runtime class, then cast to the generic command
                // type so it accepts command.
                @Suppress("UNCHECKED_CAST")
                var adapter = Global.moshi.adapter(commandClass.java) as JsonAdapter<RemoteCommand<StateUpdateResponse>>
                // With serializeNulls, null fields are written as JSON nulls instead of being left
                // out.
                if (command.serializeNulls) {
                    adapter = adapter.serializeNulls()
                }
                body = adapter.toJsonSafely(command)
                Timber.d("Serialized ${commandClass.simpleName}: $body")
            }

            // The command's own deserializer is tried first. If it is absent or returns null, the
            // Moshi adapter for StateUpdateResponse parses the text, so one unparseable reply can
            // still decode through the fallback.
            val deserializer: (String) -> StateUpdateResponse? = { response ->
                Timber.d("Deserializing response = $response")
                command.deserializer?.invoke(response)
                    ?: Global.moshi.adapter(StateUpdateResponse::class.java).fromJsonSafely(response)
            }

            val serializedCommand: SerializedCommand<StateUpdateResponse> =
                SerializedCommand(command.commandName, body, deserializer)

            // The reply goes through the same handling as a first handshake, but with
            // isHandshakeRetry set to true.
            spireRemote.sendRequestForResponse(serializedCommand) { response, error ->
                GlobalScope.launch {
                    handleHandshakeResponse(response, error, setupHandshake, true)
                }
            }

        } else {
            zerror("Heartbeat connection should be active when retrying the handshake")
        }
    }
}
