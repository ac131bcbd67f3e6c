/*
 * Reads and writes MasterAssistantStateUpdate JSON by hand with Moshi, mapping snake_case keys
 * onto the four nullable fields. Both directions go through the same delegate adapters, which are
 * obtained once from the Moshi instance at construction. fromJson accepts keys in any order and
 * leaves absent ones null. toJson names the four fields in a fixed order and hands each value to
 * its delegate, including null values.
 */
package com.brirevik.spire.remote.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class MasterAssistantStateUpdateJsonAdapter(
        moshi: Moshi
) : JsonAdapter<MasterAssistantStateUpdate>() {
    /**
     * The selection indexes follow this order: 0 bypassed, 1 params, 2 is_analyzing, 3
     * analysis_step. Reordering these names would send values to the wrong fields in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("bypassed", "params",
            "is_analyzing", "analysis_step")

    /**
     * This adapter is shared by both boolean fields, bypassed and is_analyzing.
     */
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
            emptySet(), "isBypassed")

    private val nullableListOfFloatAdapter: JsonAdapter<List<Float>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java, Float::class.javaObjectType),
                    emptySet(), "params")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "analysisStep")

    override fun toString(): String = "GeneratedJsonAdapter(MasterAssistantStateUpdate)"

    override fun fromJson(reader: JsonReader): MasterAssistantStateUpdate {
        reader.beginObject()
        var isBypassed: Boolean? = null
        var params: List<Float>? = null
        var isAnalyzing: Boolean? = null
        var analysisStep: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> isBypassed = nullableBooleanAdapter.fromJson(reader)
                1 -> params = nullableListOfFloatAdapter.fromJson(reader)
                2 -> isAnalyzing = nullableBooleanAdapter.fromJson(reader)
                3 -> analysisStep = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return MasterAssistantStateUpdate(
                isBypassed,
                params,
                isAnalyzing,
                analysisStep
        )
    }

    override fun toJson(writer: JsonWriter, update: MasterAssistantStateUpdate?) {
        // A null update is refused; callers that need null output must wrap the adapter with
        // nullSafe().
        if (update == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("bypassed")
        nullableBooleanAdapter.toJson(writer, update.isBypassed)
        writer.name("params")
        nullableListOfFloatAdapter.toJson(writer, update.params)
        writer.name("is_analyzing")
        nullableBooleanAdapter.toJson(writer, update.isAnalyzing)
        writer.name("analysis_step")
        nullableStringAdapter.toJson(writer, update.analysisStep)
        writer.endObject()
    }
}
