/*
 * Converts HandshakeSetupCommand to and from a JSON object with the keys remote_api_version,
 * client_unique_id, encryption and current_time. Reading walks the object once, matches each name
 * against a fixed options table and hands the value to a per-type adapter that Moshi supplies at
 * construction. Names that are not in the table are skipped. Writing emits all four keys in a
 * fixed order.
 */
package com.brirevik.spire.remote.data.pairing

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.util.Date

class HandshakeSetupCommandJsonAdapter(moshi: Moshi) :
    JsonAdapter<HandshakeSetupCommand>() {

    /**
     * The index order here must match the when branches in fromJson, so 0 is the API version and 3
     * is the current time.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("remote_api_version", "client_unique_id", "encryption", "current_time")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet<Annotation>(), "apiVersion")

    private val nullableEncryptionInfoAdapter: JsonAdapter<EncryptionInfo?> =
        moshi.adapter(EncryptionInfo::class.java, emptySet<Annotation>(), "encryptionInfo")

    private val dateAdapter: JsonAdapter<Date> =
        moshi.adapter(Date::class.java, emptySet<Annotation>(), "currentTime")

    override fun fromJson(reader: JsonReader): HandshakeSetupCommand {
        reader.beginObject()
        var apiVersion: String? = null
        var clientUID: String? = null
        var encryptionInfo: EncryptionInfo? = null
        // Tells an explicit JSON null for encryption apart from a missing key, since both leave
        // encryptionInfo null.
        var encryptionInfoSet = false
        var currentTime: Date? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    apiVersion = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'apiVersion' was null at ${reader.path}")
                }
                1 -> {
                    clientUID = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'clientUID' was null at ${reader.path}")
                }
                2 -> {
                    // Unlike the other three fields, a JSON null is accepted here.
                    encryptionInfo = nullableEncryptionInfoAdapter.fromJson(reader)
                    encryptionInfoSet = true
                }
                3 -> {
                    currentTime = dateAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'currentTime' was null at ${reader.path}")
                }
                -1 -> {
                    // selectName returns -1 without consuming the name, so both the name and its
                    // value have to be skipped.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A missing API version or client id fails the whole read, while encryption and
        // current_time are optional.
        val localApiVersion = apiVersion ?: throw JsonDataException("Required property 'apiVersion' missing at ${reader.path}")
        val localClientUID = clientUID ?: throw JsonDataException("Required property 'clientUID' missing at ${reader.path}")
        // Supplies the constructor defaults for properties absent from the JSON
        val result = HandshakeSetupCommand(localApiVersion, localClientUID)
        // For example, JSON with "encryption": null gives null encryption info, while leaving out
        // the key keeps whatever the two-argument constructor set.
        return HandshakeSetupCommand(
            localApiVersion,
            localClientUID,
            if (encryptionInfoSet) encryptionInfo else result.encryptionInfo,
            currentTime ?: result.currentTime
        )
    }

    override fun toJson(writer: JsonWriter, command: HandshakeSetupCommand?) {
        if (command == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("remote_api_version")
        stringAdapter.toJson(writer, command.apiVersion)
        writer.name("client_unique_id")
        stringAdapter.toJson(writer, command.clientUID)
        writer.name("encryption")
        nullableEncryptionInfoAdapter.toJson(writer, command.encryptionInfo)
        writer.name("current_time")
        dateAdapter.toJson(writer, command.currentTime)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(HandshakeSetupCommand)"
}
