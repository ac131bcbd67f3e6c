/*
 * Converts an effect entry between a JSON object holding a name and a params map and an
 * EffectInfo; both keys are required and must be non-null. Reading collects the two keys in
 * locals, skips unknown keys, and builds the value once the object closes. Writing emits both keys
 * in a fixed order.
 */
package com.brirevik.spire.project.data.metadata

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

public class EffectInfoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<EffectInfo>() {
  private val options: JsonReader.Options = JsonReader.Options.of("name", "params")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "name")

  /**
   * Values inside params are read by Moshi's general adapter for Any, so their concrete types
   * follow the JSON content; only the map itself has to be non-null.
   */
  private val mapOfStringAnyAdapter: JsonAdapter<Map<String, Any>> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java),
      emptySet(), "params")

  public override fun fromJson(reader: JsonReader): EffectInfo {
    var name: String? = null
    var params: Map<String, Any>? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> name = stringAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'name' was null at ${reader.path}")
        // An explicit null for params is rejected here, while an empty object {} is accepted as an
        // empty map.
        1 -> params = mapOfStringAnyAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'params' was null at ${reader.path}")
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    // Missing keys are checked only after the closing brace, so a later duplicate key overrides an
    // earlier one before validation.
    reader.endObject()
    return EffectInfo(
        name = name ?: throw JsonDataException("Required property 'name' missing at ${reader.path}"),
        params = params ?: throw JsonDataException(
            "Required property 'params' missing at ${reader.path}")
    )
  }

  public override fun toJson(writer: JsonWriter, info: EffectInfo?) {
    if (info == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("name")
    stringAdapter.toJson(writer, info.name)
    writer.name("params")
    mapOfStringAnyAdapter.toJson(writer, info.params)
    writer.endObject()
  }

  public override fun toString(): String = buildString(36) {
      append("GeneratedJsonAdapter(").append("EffectInfo").append(')')
  }
}
