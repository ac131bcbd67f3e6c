/*
 * Converts between FirmwareMetadata and a JSON object whose keys are the snake_case names in
 * options, such as gamut_app_md5 for md5. Reading walks the object once and dispatches each key by
 * its index in options to a per-type adapter obtained from the Moshi instance. It keeps each value
 * in a local nullable, then builds FirmwareMetadata, throwing JsonDataException for any absent
 * property except url. Writing emits all nine keys in the same order as options.
 */
package com.brirevik.spire.firmware.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.net.URL
import java.util.Date

class FirmwareMetadataJsonAdapter(moshi: Moshi) : JsonAdapter<FirmwareMetadata>() {
    /**
     * The position of each name here is the index that selectName returns and fromJson matches on,
     * so inserting or reordering a name shifts every branch after it.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("gamut_app_mandatory", "gamut_app_md5",
        "gamut_app_size", "gamut_app_url", "metadata_file_version", "release_notes", "gamut_app_version",
        "gamut_app_sha1", "release_date")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(),
        "mandatory")

    /**
     * One instance serves md5, metadataFileVersion, releaseNotes, version and sha1, despite the
     * md5 label passed to Moshi.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "md5")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType, emptySet(), "size")

    /**
     * url is the only property that may be null or absent; a JSON null here leaves it null instead
     * of throwing.
     */
    private val nullableURLAdapter: JsonAdapter<URL?> = moshi.adapter(URL::class.java, emptySet(), "url")

    private val dateAdapter: JsonAdapter<Date> = moshi.adapter(Date::class.java, emptySet(), "releaseDate")

    override fun toString(): String = "GeneratedJsonAdapter(FirmwareMetadata)"

    override fun fromJson(reader: JsonReader): FirmwareMetadata {
        var mandatory: Boolean? = null
        var md5: String? = null
        var size: Long? = null
        var url: URL? = null
        var metadataFileVersion: String? = null
        var releaseNotes: String? = null
        var version: String? = null
        var sha1: String? = null
        var releaseDate: Date? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName gives the matched index into options, or -1 for a key not listed there.
            when (reader.selectName(options)) {
                // A JSON null for any key other than gamut_app_url is rejected at once, with the
                // reader path in the message; a repeated key silently overwrites the earlier
                // value.
                0 -> mandatory = booleanAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'mandatory' was null at ${reader.path}")
                1 -> md5 = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'md5' was null at ${reader.path}")
                2 -> size = longAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'size' was null at ${reader.path}")
                3 -> url = nullableURLAdapter.fromJson(reader)
                4 -> metadataFileVersion = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'metadataFileVersion' was null at ${reader.path}")
                5 -> releaseNotes = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'releaseNotes' was null at ${reader.path}")
                6 -> version = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'version' was null at ${reader.path}")
                7 -> sha1 = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'sha1' was null at ${reader.path}")
                8 -> releaseDate = dateAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'releaseDate' was null at ${reader.path}")
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Skipping the value as well as the name keeps the reader positioned on the
                    // next key, so unknown keys are ignored rather than rejected.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Missing properties are detected only after the whole object is consumed; if several are
        // absent, the first in this argument order is the one reported, e.g. lacking both md5 and
        // sha1 reports md5.
        return FirmwareMetadata(
            mandatory = mandatory ?: throw JsonDataException("Required property 'mandatory' missing at ${reader.path}"),
            md5 = md5 ?: throw JsonDataException("Required property 'md5' missing at ${reader.path}"),
            size = size ?: throw JsonDataException("Required property 'size' missing at ${reader.path}"),
            url = url,
            metadataFileVersion = metadataFileVersion ?: throw JsonDataException(
                "Required property 'metadataFileVersion' missing at ${reader.path}"),
            releaseNotes = releaseNotes ?: throw JsonDataException("Required property 'releaseNotes' missing at ${reader.path}"),
            version = version ?: throw JsonDataException("Required property 'version' missing at ${reader.path}"),
            sha1 = sha1 ?: throw JsonDataException("Required property 'sha1' missing at ${reader.path}"),
            releaseDate = releaseDate ?: throw JsonDataException("Required property 'releaseDate' missing at ${reader.path}")
        )
    }

    /**
     * Refuses a null FirmwareMetadata with NullPointerException; nullable values must go through
     * nullSafe on this adapter.
     */
    override fun toJson(writer: JsonWriter, value: FirmwareMetadata?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("gamut_app_mandatory")
        booleanAdapter.toJson(writer, value.mandatory)
        writer.name("gamut_app_md5")
        stringAdapter.toJson(writer, value.md5)
        writer.name("gamut_app_size")
        longAdapter.toJson(writer, value.size)
        writer.name("gamut_app_url")
        // A null url is handed to the URL adapter unchanged, so whether it appears as a JSON null
        // depends on that adapter and the writer.
        nullableURLAdapter.toJson(writer, value.url)
        writer.name("metadata_file_version")
        stringAdapter.toJson(writer, value.metadataFileVersion)
        writer.name("release_notes")
        stringAdapter.toJson(writer, value.releaseNotes)
        writer.name("gamut_app_version")
        stringAdapter.toJson(writer, value.version)
        writer.name("gamut_app_sha1")
        stringAdapter.toJson(writer, value.sha1)
        writer.name("release_date")
        dateAdapter.toJson(writer, value.releaseDate)
        writer.endObject()
    }
}
