/*
 * Converts TrackMetadata to and from a JSON object with snake_case keys, using per-type Moshi
 * adapters created once in the constructor. Reading walks the object key by key, matches each name
 * against a fixed options table and stores the value in a local variable. It then copies those
 * values onto a default TrackMetadata, so any missing key keeps its default. Writing emits the ten
 * keys in a fixed order. Required fields reject an explicit JSON null, while the icon name and the
 * effects list accept it.
 */
package com.brirevik.spire.project.data.metadata

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

public class TrackMetadataJsonAdapter(moshi: Moshi) : JsonAdapter<TrackMetadata>() {
  /**
   * The index order here is the contract for the when branches in fromJson: position 0 is id, 4 is
   * mute and 9 is effects, so reordering one without the other would store values in the wrong
   * fields.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "color_index", "gain", "pan",
      "mute", "stereoize", "clips", "wet_clips", "icon_image_name", "effects")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "id")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.javaPrimitiveType,
      emptySet(), "colorIndex")

  private val floatAdapter: JsonAdapter<Float> = moshi.adapter<Float>(Float::class.javaPrimitiveType,
      emptySet(), "gain")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter<Boolean>(Boolean::class.javaPrimitiveType,
      emptySet(), "muted")

  private val listOfClipMetadataAdapter: JsonAdapter<List<ClipMetadata>> =
      moshi.adapter<List<ClipMetadata>>(Types.newParameterizedType(List::class.java,
      ClipMetadata::class.java), emptySet(), "dryClips")

  /**
   * Unlike the adapters above, the nullable adapters pass a JSON null through as a Kotlin null, so
   * fromJson raises no exception for it.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java,
      emptySet(), "iconImageName")

  private val nullableListOfEffectInfoAdapter: JsonAdapter<List<EffectInfo>?> =
      moshi.adapter<List<EffectInfo>?>(Types.newParameterizedType(List::class.java,
      EffectInfo::class.java), emptySet(), "effects")

  public override fun toString(): String = "GeneratedJsonAdapter(TrackMetadata)"

  public override fun fromJson(reader: JsonReader): TrackMetadata {
    var id: String? = null
    var colorIndex: Int? = null
    var gain: Float? = null
    var pan: Float? = null
    var muted: Boolean? = null
    var stereoized: Boolean? = null
    var dryClips: List<ClipMetadata>? = null
    var wetClips: List<ClipMetadata>? = null
    var iconImageName: String? = null
    // Separate set flags tell an explicit JSON null, which must override the default, apart from a
    // missing key, which keeps the default.
    var iconImageNameSet: Boolean = false
    var effects: List<EffectInfo>? = null
    var effectsSet: Boolean = false
    reader.beginObject()
    while (reader.hasNext()) {
      // A repeated key is read again and the later value wins, because each branch only reassigns
      // its local.
      when (reader.selectName(options)) {
        // An explicit null for any required field stops the read with an exception naming the
        // field and the reader's current path.
        0 -> id = stringAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'id' was null at ${reader.path}")
        1 -> colorIndex = intAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'colorIndex' was null at ${reader.path}")
        2 -> gain = floatAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'gain' was null at ${reader.path}")
        3 -> pan = floatAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'pan' was null at ${reader.path}")
        4 -> muted = booleanAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'muted' was null at ${reader.path}")
        5 -> stereoized = booleanAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'stereoized' was null at ${reader.path}")
        6 -> dryClips = listOfClipMetadataAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'dryClips' was null at ${reader.path}")
        7 -> wetClips = listOfClipMetadataAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'wetClips' was null at ${reader.path}")
        8 -> {
          iconImageName = nullableStringAdapter.fromJson(reader)
          iconImageNameSet = true
        }
        9 -> {
          effects = nullableListOfEffectInfoAdapter.fromJson(reader)
          effectsSet = true
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Properties missing from the JSON keep the defaults of a fresh TrackMetadata.
    val result = TrackMetadata()
    return result.copy(
        id = id ?: result.id,
        colorIndex = colorIndex ?: result.colorIndex,
        gain = gain ?: result.gain,
        pan = pan ?: result.pan,
        muted = muted ?: result.muted,
        stereoized = stereoized ?: result.stereoized,
        dryClips = dryClips ?: result.dryClips,
        wetClips = wetClips ?: result.wetClips,
        iconImageName = if (iconImageNameSet) iconImageName else result.iconImageName,
        effects = if (effectsSet) effects else result.effects
    )
  }

  /**
   * Writes every property, including the nullable ones; whether a null icon name or effects list
   * appears as JSON null depends on the writer's serializeNulls setting.
   */
  public override fun toJson(writer: JsonWriter, value: TrackMetadata?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value.id)
    writer.name("color_index")
    intAdapter.toJson(writer, value.colorIndex)
    writer.name("gain")
    floatAdapter.toJson(writer, value.gain)
    writer.name("pan")
    floatAdapter.toJson(writer, value.pan)
    writer.name("mute")
    booleanAdapter.toJson(writer, value.muted)
    writer.name("stereoize")
    booleanAdapter.toJson(writer, value.stereoized)
    writer.name("clips")
    listOfClipMetadataAdapter.toJson(writer, value.dryClips)
    writer.name("wet_clips")
    listOfClipMetadataAdapter.toJson(writer, value.wetClips)
    writer.name("icon_image_name")
    nullableStringAdapter.toJson(writer, value.iconImageName)
    writer.name("effects")
    nullableListOfEffectInfoAdapter.toJson(writer, value.effects)
    writer.endObject()
  }
}
