/*
 * Command sent as /audio/setInputInstrument that assigns an instrument to an input channel,
 * serialized as instrument_type and input_channel, with an empty response expected.
 */
package com.brirevik.spire.remote.data.audio

import com.brirevik.spire.remote.InstrumentType
import com.brirevik.spire.remote.data.EmptyRemoteResponse
import com.brirevik.spire.remote.data.RemoteCommand
import com.brirevik.spire.remote.data.SpireCommandName
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@SpireCommandName(commandName = "/audio/setInputInstrument")
@JsonClass(generateAdapter = true)
public class SetInputInstrumentCommand(
    @Json(name = "instrument_type")
    public val detectedInstrumentString: String,
    @Json(name = "input_channel")
    public val inputChannel: Int
): RemoteCommand<EmptyRemoteResponse>() {
    /**
     * Lets callers pass an InstrumentType, which is stored as its code, so the JSON always holds
     * that code string; the primary constructor takes the raw string.
     */
    public constructor(
        detectedInstrument: InstrumentType,
        inputChannel: Int
    ): this(
        detectedInstrumentString = detectedInstrument.code,
        inputChannel = inputChannel
    )
}
