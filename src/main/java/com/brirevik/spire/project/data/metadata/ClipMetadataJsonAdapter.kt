/*
 * Converts clip metadata between a JSON object with snake_case keys and a ClipMetadata value,
 * using Moshi. Reading matches each key against a fixed options table and decodes it with a
 * delegate adapter built once in the constructor. Results are held in locals until the object
 * closes; only then are the seven required fields checked and the value built, after which the
 * five nullable fields are applied through copy. Writing emits all twelve keys in a fixed order
 * from the same delegates, and per-call state lives only in locals.
 */
package com.brirevik.spire.project.data.metadata

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

public class ClipMetadataJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<ClipMetadata>() {
  /**
   * The position of each key in this table is the index that selectName returns, so the numbered
   * branches in fromJson must move with it; for example "origin" is index 9 and is handled by
   * branch 9.
   */
  private val options: JsonReader.Options = JsonReader.Options.of(
      "file_name", "file_duration_frames", "start_frame_in_file", "start_frame_in_timeline",
      "end_frame_in_file", "id", "sample_rate", "instrument_detection_info",
      "input_connection_type", "origin", "burned_in_effects", "detected_musical_key")

  /**
   * One delegate serves both required String keys, file_name and id.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
      emptySet(), "fileName")

  /**
   * Serves all five Int keys: the four frame values and sample_rate.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
      emptySet(), "fileDurationFrames")

  private val nullableInstrumentDetectionInfoAdapter:
      JsonAdapter<InstrumentDetectionInfo?> = moshi.adapter(InstrumentDetectionInfo::class.java,
      emptySet(), "detectionInfo")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "inputConnectionType")

  private val nullableListOfEffectInfoAdapter: JsonAdapter<List<EffectInfo>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, EffectInfo::class.java),
      emptySet(), "burnedInEffects")

  private val nullableDetectedMusicalKeyInfoAdapter: JsonAdapter<DetectedMusicalKeyInfo?> =
      moshi.adapter(DetectedMusicalKeyInfo::class.java, emptySet(), "detectedMusicalKey")

  public override fun fromJson(reader: JsonReader): ClipMetadata {
    // Every field starts as null, so a required field that is still null after the loop means its
    // key never appeared.
    var fileName: String? = null
    var fileDurationFrames: Int? = null
    var startFrameInFile: Int? = null
    var startFrameInTimeline: Int? = null
    var endFrameInFile: Int? = null
    var id: String? = null
    var sampleRate: Int? = null
    var instrumentDetectionInfo: InstrumentDetectionInfo? = null
    // The Set flags tell an absent key apart from one given as JSON null. With {"origin": null},
    // origin stays null but originSet becomes true, so copy writes null. Without the key, the
    // value from the constructor is kept.
    var instrumentDetectionInfoSet = false
    var inputConnectionType: String? = null
    var inputConnectionTypeSet = false
    var origin: String? = null
    var originSet = false
    var burnedInEffects: List<EffectInfo>? = null
    var burnedInEffectsSet = false
    var detectedMusicalKey: DetectedMusicalKeyInfo? = null
    var detectedMusicalKeySet = false

    reader.beginObject()
    while (reader.hasNext()) {
      // If a key appears twice, the later value wins, because each branch simply reassigns.
      when (reader.selectName(options)) {
        // A present key with a null value fails at once, with the path of that value; a missing
        // key is only caught after the loop.
        0 -> fileName = stringAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'fileName' was null at ${reader.path}")

        1 -> fileDurationFrames = intAdapter.fromJson(reader) ?:
            throw JsonDataException("Non-null value 'fileDurationFrames' was null at ${reader.path}")

        2 -> startFrameInFile = intAdapter.fromJson(reader) ?:
            throw JsonDataException("Non-null value 'startFrameInFile' was null at ${reader.path}")

        3 -> startFrameInTimeline = intAdapter.fromJson(reader) ?:
            throw JsonDataException("Non-null value 'startFrameInTimeline' was null at ${reader.path}")

        4 -> endFrameInFile = intAdapter.fromJson(reader) ?:
            throw JsonDataException("Non-null value 'endFrameInFile' was null at ${reader.path}")

        5 -> id = stringAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'id' was null at ${reader.path}")
        6 -> sampleRate = intAdapter.fromJson(reader) ?:
            throw JsonDataException("Non-null value 'sampleRate' was null at ${reader.path}")

        7 -> {
          instrumentDetectionInfo = nullableInstrumentDetectionInfoAdapter.fromJson(reader)
          instrumentDetectionInfoSet = true
        }

        8 -> {
          inputConnectionType = nullableStringAdapter.fromJson(reader)
          inputConnectionTypeSet = true
        }

        9 -> {
          origin = nullableStringAdapter.fromJson(reader)
          originSet = true
        }

        10 -> {
          burnedInEffects = nullableListOfEffectInfoAdapter.fromJson(reader)
          burnedInEffectsSet = true
        }

        11 -> {
          detectedMusicalKey = nullableDetectedMusicalKeyInfoAdapter.fromJson(reader)
          detectedMusicalKeySet = true
        }

        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // selectName leaves an unmatched name unconsumed, so skipName has to run before
          // skipValue discards the value, including any nested objects.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Named arguments are evaluated in the order written, so if several required fields are
    // missing, the first in this order is the one reported.
    val result = ClipMetadata(
        fileName = fileName ?: throw JsonDataException(
            "Required property 'fileName' missing at ${reader.path}"),
        fileDurationFrames = fileDurationFrames ?: throw
            JsonDataException("Required property 'fileDurationFrames' missing at ${reader.path}"),
        startFrameInFile = startFrameInFile ?: throw
            JsonDataException("Required property 'startFrameInFile' missing at ${reader.path}"),
        startFrameInTimeline = startFrameInTimeline ?: throw
            JsonDataException("Required property 'startFrameInTimeline' missing at ${reader.path}"),
        endFrameInFile = endFrameInFile ?: throw
            JsonDataException("Required property 'endFrameInFile' missing at ${reader.path}"),
        id = id ?: throw JsonDataException("Required property 'id' missing at ${reader.path}"),
        sampleRate = sampleRate ?: throw JsonDataException(
            "Required property 'sampleRate' missing at ${reader.path}")
    )
    // Optional properties absent from the JSON keep the constructor defaults.
    return result.copy(
        instrumentDetectionInfo = if (instrumentDetectionInfoSet) instrumentDetectionInfo else
            result.instrumentDetectionInfo,
        inputConnectionType = if (inputConnectionTypeSet) inputConnectionType else
            result.inputConnectionType,
        origin = if (originSet) origin else result.origin,
        burnedInEffects = if (burnedInEffectsSet) burnedInEffects else result.burnedInEffects,
        detectedMusicalKey = if (detectedMusicalKeySet) detectedMusicalKey else
            result.detectedMusicalKey
    )
  }

  /**
   * A null value is refused rather than written as JSON null; callers that need null support wrap
   * the adapter with nullSafe.
   */
  public override fun toJson(writer: JsonWriter, value: ClipMetadata?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Keys are written with the same spelling as the options table, so this output reads back
    // through the same branches. Optional keys are written even when null; whether a null pair
    // appears in the text depends on the writer's serializeNulls setting.
    writer.beginObject()
    writer.name("file_name")
    stringAdapter.toJson(writer, value.fileName)
    writer.name("file_duration_frames")
    intAdapter.toJson(writer, value.fileDurationFrames)
    writer.name("start_frame_in_file")
    intAdapter.toJson(writer, value.startFrameInFile)
    writer.name("start_frame_in_timeline")
    intAdapter.toJson(writer, value.startFrameInTimeline)
    writer.name("end_frame_in_file")
    intAdapter.toJson(writer, value.endFrameInFile)
    writer.name("id")
    stringAdapter.toJson(writer, value.id)
    writer.name("sample_rate")
    intAdapter.toJson(writer, value.sampleRate)
    writer.name("instrument_detection_info")
    nullableInstrumentDetectionInfoAdapter.toJson(writer, value.instrumentDetectionInfo)
    writer.name("input_connection_type")
    nullableStringAdapter.toJson(writer, value.inputConnectionType)
    writer.name("origin")
    nullableStringAdapter.toJson(writer, value.origin)
    writer.name("burned_in_effects")
    nullableListOfEffectInfoAdapter.toJson(writer, value.burnedInEffects)
    writer.name("detected_musical_key")
    nullableDetectedMusicalKeyInfoAdapter.toJson(writer, value.detectedMusicalKey)
    writer.endObject()
  }

  public override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("ClipMetadata").append(')')
  }
}
