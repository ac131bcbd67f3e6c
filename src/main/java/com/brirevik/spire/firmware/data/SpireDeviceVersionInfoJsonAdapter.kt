/*
 * Reads and writes device version info as a JSON object with four required fields, rejecting null
 * or missing values with JsonDataException and skipping unknown keys. Reading stores each field in
 * a nullable local as its name is matched. The object is built only after the whole JSON object
 * has been consumed, so field order in the input does not matter.
 */
package com.brirevik.spire.firmware.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class SpireDeviceVersionInfoJsonAdapter(
    moshi: Moshi
) : JsonAdapter<SpireDeviceVersionInfo>() {

    /**
     * The order here sets the indices that selectName returns, so the branches 0 to 3 below depend
     * on it, and the apiVersion key fills apiVersionString.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "modusAppVersion",
        "apiVersion",
        "simulator",
        "recoveryState"
    )

    /**
     * One string adapter serves both modusAppVersion and apiVersion.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(),
        "modusAppVersion"
    )

    /**
     * Primitive types are requested here, so that JSON booleans and numbers come back as Kotlin
     * Boolean and Int.
     */
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(
        Boolean::class.javaPrimitiveType!!,
        emptySet(),
        "simulator"
    )

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(
        Int::class.javaPrimitiveType!!,
        emptySet(),
        "recoveryState"
    )

    override fun fromJson(reader: JsonReader): SpireDeviceVersionInfo {
        var modusAppVersion: String? = null
        var apiVersionString: String? = null
        var simulator: Boolean? = null
        var recoveryState: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // A duplicate key overwrites the earlier value, because each branch simply reassigns
            // its field.
            when (reader.selectName(options)) {
                0 -> {
                    modusAppVersion = stringAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'modusAppVersion' was null at ${reader.path}")
                }
                1 -> {
                    apiVersionString = stringAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'apiVersionString' was null at ${reader.path}")
                }
                2 -> {
                    simulator = booleanAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'simulator' was null at ${reader.path}")
                }
                3 -> {
                    recoveryState = intAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'recoveryState' was null at ${reader.path}")
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Both calls are needed: skipName drops the key, and skipValue drops its whole
                    // value, including any nested object or array.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // These checks run after endObject, so a field absent from the JSON fails only here, after
        // the whole object has been read.
        return SpireDeviceVersionInfo(
            modusAppVersion = modusAppVersion ?: throw JsonDataException("Required property 'modusAppVersion' missing at ${reader.path}"),
            apiVersionString = apiVersionString ?: throw JsonDataException("Required property 'apiVersionString' missing at ${reader.path}"),
            simulator = simulator ?: throw JsonDataException("Required property 'simulator' missing at ${reader.path}"),
            recoveryState = recoveryState ?: throw JsonDataException("Required property 'recoveryState' missing at ${reader.path}")
        )
    }

    override fun toJson(writer: JsonWriter, value: SpireDeviceVersionInfo?) {
        // Nulls are refused rather than written as JSON null, and nullSafe wrapping is the way to
        // accept them.
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // Writes the four fields in a fixed order under their JSON names, so apiVersionString goes
        // out as apiVersion and the transient values are not written.
        writer.name("modusAppVersion")
        stringAdapter.toJson(writer, value.modusAppVersion)
        writer.name("apiVersion")
        stringAdapter.toJson(writer, value.apiVersionString)
        writer.name("simulator")
        booleanAdapter.toJson(writer, value.simulator)
        writer.name("recoveryState")
        intAdapter.toJson(writer, value.recoveryState)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(SpireDeviceVersionInfo)"
}
