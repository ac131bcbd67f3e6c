/*
 * Converts ProjectMetadata to and from a JSON object whose keys are snake_case strings, using
 * Moshi adapters fetched once per field type when the adapter is built. Reading walks the object
 * key by key, hands each recognised value to the matching type adapter, and holds results in local
 * nullable variables. It then overlays them onto a freshly constructed default ProjectMetadata, so
 * absent keys keep their defaults. Writing emits all nineteen keys in one fixed order, and the key
 * strings match those read back, so output from toJson parses again through fromJson.
 */
package com.brirevik.spire.project.data.metadata

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.util.Date

/**
 * Holds no mutable state after construction, so one instance can serve repeated reads and writes.
 */
internal class ProjectMetadataJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ProjectMetadata>() {
    /**
     * selectName returns the position of a key in this list, so the order here must match the
     * numbered branches in fromJson: for example "tempo" is position 9, and inserting a key before
     * it would shift every later branch onto the wrong field.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("project_file_version",
            "name", "id", "created", "modified", "duration", "dirty", "sent_latest",
            "time_signature", "tempo", "metronome_on", "notes", "cached_clips", "num_tracks",
            "num_track_groups", "tracks", "track_groups", "active_track_group", "musical_key")

    /**
     * Shared by every Int field (file version, tempo, track and group counts); the trailing name
     * argument is only a label Moshi attaches to this lookup.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
            emptySet(), "projectFileVersion")

    /**
     * Shared by both name and id.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "name")

    /**
     * Shared by created and modified; the JSON shape of a Date depends on whatever Date adapter
     * the supplied Moshi instance has registered.
     */
    private val dateAdapter: JsonAdapter<Date> = moshi.adapter(Date::class.java, emptySet(),
            "created")

    private val floatAdapter: JsonAdapter<Float> = moshi.adapter(Float::class.javaPrimitiveType,
            emptySet(), "duration")

    /**
     * Shared by the dirty, sent_latest and metronome_on flags.
     */
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
            emptySet(), "isDirty")

    private val timeSignatureAdapter: JsonAdapter<TimeSignature> =
            moshi.adapter(TimeSignature::class.java, emptySet(), "timeSignature")

    /**
     * Declared with a nullable result because notes, like the active track group and musical key
     * below, may legitimately be null in ProjectMetadata.
     */
    private val nullableProjectNotesMetadataAdapter: JsonAdapter<ProjectNotesMetadata?> =
            moshi.adapter(ProjectNotesMetadata::class.java, emptySet(), "notes")

    private val listOfClipMetadataAdapter: JsonAdapter<List<ClipMetadata>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, ClipMetadata::class.java),
            emptySet(), "cachedClips")

    private val listOfTrackMetadataAdapter: JsonAdapter<List<TrackMetadata>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, TrackMetadata::class.java),
            emptySet(), "tracks")

    private val listOfTrackGroupMetadataAdapter: JsonAdapter<List<TrackGroupMetadata>> =
            moshi.adapter(Types.newParameterizedType(List::class.java,
            TrackGroupMetadata::class.java), emptySet(), "trackGroups")

    private val nullableActiveTrackGroupInfoAdapter: JsonAdapter<ActiveTrackGroupInfo?> =
            moshi.adapter(ActiveTrackGroupInfo::class.java, emptySet(), "activeTrackGroup")

    private val nullableMusicalKeyInfoAdapter: JsonAdapter<MusicalKeyInfo?> =
            moshi.adapter(MusicalKeyInfo::class.java, emptySet(), "musicalKey")

    /**
     * Throws JsonDataException when a non-null field is given an explicit JSON null. A key that is
     * missing is not an error and simply leaves the default value in place.
     */
    override fun fromJson(reader: JsonReader): ProjectMetadata {
        reader.beginObject()

        // These flags separate "key present with null" from "key absent" for the three nullable
        // fields, which a null local alone cannot do.
        var shouldSetNotes = false
        var shouldSetActiveTrackGroup = false
        var shouldSetMusicalKey = false

        // Every local starts null, meaning "not seen yet"; if a key repeats, the later value
        // overwrites the earlier one.
        var projectFileVersion: Int? = null
        var name: String? = null
        var id: String? = null
        var created: Date? = null
        var modified: Date? = null
        var duration: Float? = null
        var isDirty: Boolean? = null
        var isSentLatest: Boolean? = null
        var timeSignature: TimeSignature? = null
        var tempo: Int? = null
        var isMetronomeOn: Boolean? = null
        var notes: ProjectNotesMetadata? = null
        var cachedClips: List<ClipMetadata>? = null
        var numTracks: Int? = null
        var numTrackGroups: Int? = null
        var tracks: List<TrackMetadata>? = null
        var trackGroups: List<TrackGroupMetadata>? = null
        var activeTrackGroup: ActiveTrackGroupInfo? = null
        var musicalKey: MusicalKeyInfo? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit null is rejected here rather than silently replaced by the default,
                // so {"tempo": null} fails while {} yields the default tempo.
                0 -> projectFileVersion = intAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'projectFileVersion' was null at " + reader.path)
                1 -> name = stringAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'name' was null at " + reader.path)
                2 -> id = stringAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'id' was null at " + reader.path)
                3 -> created = dateAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'created' was null at " + reader.path)
                4 -> modified = dateAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'modified' was null at " + reader.path)
                5 -> duration = floatAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'duration' was null at " + reader.path)
                6 -> isDirty = booleanAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'isDirty' was null at " +
                            reader.path)
                7 -> isSentLatest = booleanAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'isSentLatest' was null at " +
                            reader.path)
                8 -> timeSignature = timeSignatureAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'timeSignature' was null at " +
                            reader.path)
                9 -> tempo = intAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'tempo' was null at " + reader.path)
                10 -> isMetronomeOn = booleanAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'metronomeOn' was null at " +
                            reader.path)
                // The flag is set even when the value read is null, so {"notes": null} produces
                // null notes, whereas omitting the key keeps default.notes.
                11 -> {
                    notes = nullableProjectNotesMetadataAdapter.fromJson(reader)
                    shouldSetNotes = true
                }
                12 -> cachedClips = listOfClipMetadataAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'cachedClips' was null at " +
                            reader.path)
                13 -> numTracks = intAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'numTracks' was null at " +
                            reader.path)
                14 -> numTrackGroups = intAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'numTrackGroups' was null at " +
                            reader.path)
                15 -> tracks = listOfTrackMetadataAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'tracks' was null at " + reader.path)
                16 -> trackGroups = listOfTrackGroupMetadataAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'trackGroups' was null at " +
                            reader.path)
                // Same present-versus-absent handling as notes: an explicit null clears the
                // default active track group.
                17 -> {
                    activeTrackGroup = nullableActiveTrackGroupInfoAdapter.fromJson(reader)
                    shouldSetActiveTrackGroup = true
                }
                // Same handling again: an explicit null clears the default musical key.
                18 -> {
                    musicalKey = nullableMusicalKeyInfoAdapter.fromJson(reader)
                    shouldSetMusicalKey = true
                }
                -1 -> {
                    // Skip the name and value because we don't recognize the name
                    reader.skipName()
                    // Skipping the whole value, including any nested object or array, keeps the
                    // reader positioned at the next key, so unknown keys added by other writers do
                    // not break parsing.
                    reader.skipValue()
                }
            }
        }

        // Must follow the loop; it consumes the closing brace and fails if the reader is not at
        // the end of this object.
        reader.endObject()

        // If one or more fields was not found, update defaults with what was actually found
        val default = ProjectMetadata()

        // Non-null fields fall back with the elvis operator because a null local can only mean the
        // key was absent. The nullable fields use their flags, since a null local there may be a
        // deliberate value.
        return default.copy(
            projectFileVersion = projectFileVersion ?: default.projectFileVersion,
            name = name ?: default.name,
            id = id ?: default.id,
            created = created ?: default.created,
            modified = modified ?: default.modified,
            duration = duration ?: default.duration,
            isDirty = isDirty ?: default.isDirty,
            isSentLatest = isSentLatest ?: default.isSentLatest,
            timeSignature = timeSignature ?: default.timeSignature,
            tempo = tempo ?: default.tempo,
            metronomeOn = isMetronomeOn ?: default.metronomeOn,
            notes = if (shouldSetNotes) notes else default.notes,
            cachedClips = cachedClips ?: default.cachedClips,
            numTracks = numTracks ?: default.numTracks,
            numTrackGroups = numTrackGroups ?: default.numTrackGroups,
            tracks = tracks ?: default.tracks,
            trackGroups = trackGroups ?: default.trackGroups,
            activeTrackGroup = if (shouldSetActiveTrackGroup) activeTrackGroup
                else default.activeTrackGroup,
            musicalKey = if (shouldSetMusicalKey) musicalKey else default.musicalKey
        )
    }

    /**
     * Rejects a null value outright; callers needing to write null must wrap the adapter with
     * nullSafe(), as the message says.
     */
    override fun toJson(writer: JsonWriter, value: ProjectMetadata?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable " +
                    "values.")
        }

        // Keys are written in the same order as the options list, and every field is written even
        // when it equals its default, so the output is a complete snapshot.
        writer.beginObject()
        writer.name("project_file_version")
        intAdapter.toJson(writer, value.projectFileVersion)

        writer.name("name")
        stringAdapter.toJson(writer, value.name)

        writer.name("id")
        stringAdapter.toJson(writer, value.id)

        writer.name("created")
        dateAdapter.toJson(writer, value.created)

        writer.name("modified")
        dateAdapter.toJson(writer, value.modified)

        writer.name("duration")
        floatAdapter.toJson(writer, value.duration)

        writer.name("dirty")
        booleanAdapter.toJson(writer, value.isDirty)

        writer.name("sent_latest")
        booleanAdapter.toJson(writer, value.isSentLatest)

        writer.name("time_signature")
        timeSignatureAdapter.toJson(writer, value.timeSignature)

        writer.name("tempo")
        intAdapter.toJson(writer, value.tempo)

        writer.name("metronome_on")
        booleanAdapter.toJson(writer, value.metronomeOn)

        // Passes a possibly null value straight to the nullable adapter, so absent notes are
        // written as a JSON null for this key rather than the key being left out by this code.
        writer.name("notes")
        nullableProjectNotesMetadataAdapter.toJson(writer, value.notes)

        writer.name("cached_clips")
        listOfClipMetadataAdapter.toJson(writer, value.cachedClips)

        writer.name("num_tracks")
        intAdapter.toJson(writer, value.numTracks)

        writer.name("num_track_groups")
        intAdapter.toJson(writer, value.numTrackGroups)

        writer.name("tracks")
        listOfTrackMetadataAdapter.toJson(writer, value.tracks)

        writer.name("track_groups")
        listOfTrackGroupMetadataAdapter.toJson(writer, value.trackGroups)

        writer.name("active_track_group")
        nullableActiveTrackGroupInfoAdapter.toJson(writer, value.activeTrackGroup)

        writer.name("musical_key")
        nullableMusicalKeyInfoAdapter.toJson(writer, value.musicalKey)

        // Closes the object opened above; every name written in between must be followed by
        // exactly one value for the writer to accept this.
        writer.endObject()
    }

    /**
     * Returns a fixed label that identifies this adapter in logs and Moshi error messages.
     */
    override fun toString(): String {
        return "GeneratedJsonAdapter(ProjectMetadata)"
    }
}
