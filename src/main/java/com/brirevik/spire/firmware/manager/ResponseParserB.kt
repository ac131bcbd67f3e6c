package com.brirevik.spire.firmware.manager

import com.brirevik.spire.common.extensions.fromJsonSafely
import com.brirevik.spire.json.MoshiProvider
import com.brirevik.spire.remote.data.EmptyRemoteResponse
import com.brirevik.spire.remote.data.RemoteCommand
import com.brirevik.spire.remote.data.RemoteResponse
import timber.log.Timber

/**
 * A response parser that calls its associated [RemoteCommand]'s optional deserializer, falling back to
 * generic deserialization if there is no deserializer or it returns null.
 */
class ResponseParserB(private val customParser: RemoteCommand<EmptyRemoteResponse>) : (String) -> EmptyRemoteResponse?
{
	override fun invoke(response: String): EmptyRemoteResponse?
	{
		Timber.d("Deserializing response = $response")
		
		// Both a missing deserializer and one that returns null fall through here, so the response
		// is then parsed as an EmptyRemoteResponse.
		return customParser.deserializer?.invoke(response) ?: run {
			MoshiProvider.moshi.adapter(EmptyRemoteResponse::class.java).fromJsonSafely(response)
		}
	}
}
