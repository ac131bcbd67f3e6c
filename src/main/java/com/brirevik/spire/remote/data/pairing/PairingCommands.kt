package com.brirevik.spire.remote.data.pairing

import com.brirevik.spire.remote.data.RemoteCommand
import com.brirevik.spire.remote.data.SpireCommandName
import com.brirevik.spire.remote.data.StateUpdateResponse
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.util.Date

/**
 * A public key exchanged in the handshake: the app sends its local key, the device answers with
 * its own under "encryption", and the shared secret is derived from it.
 */
@JsonClass(generateAdapter = true)
data class EncryptionInfo(
        @Json(name = "public_key") val publicKey: String)

/**
 * The handshake of an already paired client. The reply is the device's state.
 */
@SpireCommandName(commandName = "/handshake")
@JsonClass(generateAdapter = true)
class HandshakeCommand(
        @Json(name = "remote_api_version") val apiVersion: String,
        @Json(name = "client_unique_id") val clientUID: String,
        @Json(name = "encryption") val encryptionInfo: EncryptionInfo? = null,
        @Json(name = "current_time") val currentTime: Date = Date()
) : RemoteCommand<StateUpdateResponse>()

/**
 * The expanded handshake sent while pairing (same body as HandshakeCommand; read and written by
 * HandshakeSetupCommandJsonAdapter).
 */
@SpireCommandName(commandName = "/pairing/handshakeSetup")
@JsonClass(generateAdapter = true)
class HandshakeSetupCommand(
        @Json(name = "remote_api_version") val apiVersion: String,
        @Json(name = "client_unique_id") val clientUID: String,
        @Json(name = "encryption") val encryptionInfo: EncryptionInfo? = null,
        @Json(name = "current_time") val currentTime: Date = Date()
) : RemoteCommand<StateUpdateResponse>()
