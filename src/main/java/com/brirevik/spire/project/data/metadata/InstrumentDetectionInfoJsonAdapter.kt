/*
 * Converts InstrumentDetectionInfo to and from a JSON object with snake_case keys, handing each
 * value to a Moshi adapter built once in the constructor. fromJson reads keys in any order into
 * local variables, matching each name by its position in the options list. It then checks the
 * required fields, builds the instance, and applies the override only if its key was present.
 * toJson writes all six keys in a fixed order.
 */
package com.brirevik.spire.project.data.metadata

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

internal class InstrumentDetectionInfoJsonAdapter(
  moshi: Moshi
) : JsonAdapter<InstrumentDetectionInfo>() {
  /**
   * The index of each name here is the case number used in fromJson's when, so reordering this
   * list changes which field each key fills.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("detection_instrument_name",
      "instrument_name_override", "detection_version", "instrument_class_probabilities",
      "detection_probability", "seconds_since_last_detection")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "instrumentName")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "instrumentNameOverride")

  /**
   * The same adapter is used for both detectionVersion and secondsSinceLastDetection, in both
   * reading and writing.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
      emptySet(), "detectionVersion")

  private val nullableMapOfStringDoubleAdapter: JsonAdapter<Map<String, Double>?> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java,
      Double::class.javaObjectType), emptySet(), "instrumentClassProbabilities")

  private val nullableDoubleAdapter: JsonAdapter<Double?> = moshi.adapter(Double::class.javaObjectType,
      emptySet(), "legacyInstrumentProbability")

  override fun fromJson(reader: JsonReader): InstrumentDetectionInfo {
    var instrumentName: String? = null
    var instrumentNameOverride: String? = null
    // Records whether the key appeared at all, so that an explicit JSON null can be told apart
    // from an absent key.
    var instrumentNameOverrideSet = false
    var detectionVersion: Int? = null
    var instrumentClassProbabilities: Map<String, Double>? = null
    var legacyInstrumentProbability: Double? = null
    var secondsSinceLastDetection: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // An unknown key has both its name and its value skipped, so the reader stays positioned
          // at the next name.
          reader.skipName()
          reader.skipValue()
        }
        // An explicit null throws here at once, while a missing key is only caught after
        // endObject.
        0 -> instrumentName = stringAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'instrumentName' was null at ${reader.path}")
        1 -> {
          instrumentNameOverride = nullableStringAdapter.fromJson(reader)
          instrumentNameOverrideSet = true
        }
        2 -> detectionVersion = intAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'detectionVersion' was null at ${reader.path}")
        // Nullable fields have no required check, so an absent key and a JSON null both leave them
        // null.
        3 -> instrumentClassProbabilities = nullableMapOfStringDoubleAdapter.fromJson(reader)
        4 -> legacyInstrumentProbability = nullableDoubleAdapter.fromJson(reader)
        5 -> secondsSinceLastDetection = intAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'secondsSinceLastDetection' was null at ${reader.path}")
      }
    }
    reader.endObject()
    if (instrumentName == null) {
      throw JsonDataException("Required property 'instrumentName' missing at ${reader.path}")
    }
    // The override is not passed here, so the constructor's default is used and may be replaced by
    // the copy below.
    val instance = InstrumentDetectionInfo(instrumentName = instrumentName,
        detectionVersion = detectionVersion ?: throw JsonDataException(
            "Required property 'detectionVersion' missing at ${reader.path}"),
        instrumentClassProbabilities = instrumentClassProbabilities,
        legacyInstrumentProbability = legacyInstrumentProbability,
        secondsSinceLastDetection = secondsSinceLastDetection ?: throw JsonDataException(
            "Required property 'secondsSinceLastDetection' missing at ${reader.path}"))
    // For {"instrument_name_override": null}, the flag is true and the result's override is null
    // even if the default is not. If the key is absent, the default is kept.
    return instance.copy(
        instrumentNameOverride = if (instrumentNameOverrideSet) instrumentNameOverride else
        instance.instrumentNameOverride)
  }

  override fun toJson(writer: JsonWriter, value: InstrumentDetectionInfo?) {
    // A null value throws instead of writing a JSON null. A nullSafe wrapper is needed to emit
    // null.
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("detection_instrument_name")
    stringAdapter.toJson(writer, value.instrumentName)
    writer.name("instrument_name_override")
    nullableStringAdapter.toJson(writer, value.instrumentNameOverride)
    writer.name("detection_version")
    intAdapter.toJson(writer, value.detectionVersion)
    writer.name("instrument_class_probabilities")
    nullableMapOfStringDoubleAdapter.toJson(writer, value.instrumentClassProbabilities)
    writer.name("detection_probability")
    nullableDoubleAdapter.toJson(writer, value.legacyInstrumentProbability)
    writer.name("seconds_since_last_detection")
    intAdapter.toJson(writer, value.secondsSinceLastDetection)
    writer.endObject()
  }

  override fun toString(): String = buildString(57) {
      append("GeneratedJsonAdapter(").append("InstrumentDetectionInfo").append(')') }
}
