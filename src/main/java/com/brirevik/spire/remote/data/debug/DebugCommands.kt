package com.brirevik.spire.remote.data.debug

import com.brirevik.spire.remote.data.EmptyRemoteResponse
import com.brirevik.spire.remote.data.RemoteCommand
import com.brirevik.spire.remote.data.SpireCommandName
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Sets feature flags on the device (same key as the state update's features, see FeatureStore).
 */
@SpireCommandName(commandName = "/debug/setFeatures")
@JsonClass(generateAdapter = true)
class SetFeaturesCommand(
        @Json(name = "features") val features: Map<String, Boolean>
) : RemoteCommand<EmptyRemoteResponse>()

/**
 * Turns the device's remote debug mode on or off (debug notifications arrive as
 * /debugNotification events).
 */
@SpireCommandName(commandName = "/debug/setRemoteDebugMode")
@JsonClass(generateAdapter = true)
class SetRemoteDebugModeCommand(
        @Json(name = "enabled") val enabled: Boolean
) : RemoteCommand<EmptyRemoteResponse>()
