/*
 * Converts the device-information type to and from a JSON object whose four single-letter keys map
 * to its fields: "a" to uniqueID, "b" to ssid, "c" to serialNumber and "d" to the nested version
 * info. Reading fills four nullable locals as the keys arrive, in any order, and builds the object
 * only once all four are present. Writing always emits the keys in a-to-d order. The nested value
 * goes through the version-info adapter taken from the same Moshi instance.
 */
package com.brirevik.spire.common.utils

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

internal class ObfuscatedPersistentJsonDataFixer_ObfuscatedSpireDeviceInformationJsonAdapter(moshi: Moshi) : JsonAdapter<ObfuscatedPersistentJsonDataFixer.ObfuscatedSpireDeviceInformation>() {
  /**
   * The index order here is the contract for the when below: 0 is "a", 1 is "b", 2 is "c" and 3 is
   * "d".
   */
  private val options: JsonReader.Options = JsonReader.Options.of("a", "b", "c", "d")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "uniqueID")

  private val obfuscatedSpireDeviceVersionInfoAdapter:
      JsonAdapter<ObfuscatedPersistentJsonDataFixer.ObfuscatedSpireDeviceVersionInfo> =
      moshi.adapter(ObfuscatedPersistentJsonDataFixer.ObfuscatedSpireDeviceVersionInfo::class.java,
      emptySet(), "versionInfo")

  override fun toString(): String = "GeneratedJsonAdapter(ObfuscatedPersistentJsonDataFixer.ObfuscatedSpireDeviceInformation)"

  override fun fromJson(reader: JsonReader): ObfuscatedPersistentJsonDataFixer.ObfuscatedSpireDeviceInformation {
    var uniqueID: String? = null
    var ssid: String? = null
    var serialNumber: String? = null
    var versionInfo: ObfuscatedPersistentJsonDataFixer.ObfuscatedSpireDeviceVersionInfo? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns -1 for any key outside options, and a repeated known key simply
      // overwrites the earlier value.
      when (reader.selectName(options)) {
        // An explicit JSON null for a known key fails at once instead of being treated as a
        // missing key.
        0 -> uniqueID = stringAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'uniqueID' was null at ${reader.path}")
        1 -> ssid = stringAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'ssid' was null at ${reader.path}")
        2 -> serialNumber = stringAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'serialNumber' was null at ${reader.path}")
        3 -> versionInfo = obfuscatedSpireDeviceVersionInfoAdapter.fromJson(reader) ?: throw
            JsonDataException("Non-null value 'versionInfo' was null at ${reader.path}")
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Skipping the value as well as the name keeps the reader on the next key; for example
          // {"z":[1,2],"a":"x"} discards the array and then reads "a".
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A key that never appeared leaves its local null, so an object without "c" fails here, naming
    // serialNumber, after the whole object has been consumed.
    return ObfuscatedPersistentJsonDataFixer.ObfuscatedSpireDeviceInformation(
        uniqueID = uniqueID ?: throw JsonDataException("Required property 'uniqueID' missing at ${reader.path}"),
        ssid = ssid ?: throw JsonDataException("Required property 'ssid' missing at ${reader.path}"),
        serialNumber = serialNumber ?: throw JsonDataException("Required property 'serialNumber' missing at ${reader.path}"),
        versionInfo = versionInfo ?: throw JsonDataException("Required property 'versionInfo' missing at ${reader.path}")
    )
  }

  override fun toJson(writer: JsonWriter,
      value: ObfuscatedPersistentJsonDataFixer.ObfuscatedSpireDeviceInformation?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("a")
    stringAdapter.toJson(writer, value.uniqueID)
    writer.name("b")
    stringAdapter.toJson(writer, value.ssid)
    writer.name("c")
    stringAdapter.toJson(writer, value.serialNumber)
    writer.name("d")
    obfuscatedSpireDeviceVersionInfoAdapter.toJson(writer, value.versionInfo)
    writer.endObject()
  }
}
