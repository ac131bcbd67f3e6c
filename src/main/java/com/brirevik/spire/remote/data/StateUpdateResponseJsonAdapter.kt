/*
 * Converts StateUpdateResponse objects to and from JSON objects with snake_case keys, using Moshi.
 * fromJson matches each key against a fixed table of 26 names and hands its value to a child
 * adapter for that property's type. It records which keys appeared, so an absent key takes the
 * value of a no-argument StateUpdateResponse, while a key present with null keeps null. toJson
 * writes all 26 names in the same order as that table. loop_region is the one key whose JSON value
 * may not be null.
 */
package com.brirevik.spire.remote.data

import com.brirevik.spire.remote.data.pairing.EncryptionInfo
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

/**
 * The child adapters are looked up once from the given Moshi when this adapter is built, so each
 * fromJson or toJson call reuses them.
 */
class StateUpdateResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<StateUpdateResponse>() {
    /**
     * The position of each name here is the index that selectName returns in fromJson, so the when
     * branches depend on this order: "armed_tracks" is 0, "loop_region" is 7 and "battery_status"
     * is 25. Adding or moving a name means renumbering the branches to match.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("armed_tracks",
        "automatic_power_down_enabled", "available_inputs", "chain_infos",
        "headphones_plugged_in", "input_gains", "input_monitoring", "loop_region",
        "metronome_preview_on", "metronome_volume", "playback_volume",
        "playhead_seconds", "project_loaded", "serial_number", "soundcheck_state",
        "transport_state", "undo_state", "current_project", "editing_mode",
        "audio_engine_mode", "master_assistant_state", "capabilities", "features",
        "encryption", "input_instruments", "battery_status")

    /**
     * The last argument to moshi.adapter is a name Moshi puts in its error message if no adapter
     * can be found for the type; it does not change how values are read or written.
     */
    private val nullableListOfArmedTrackAdapter: JsonAdapter<List<ArmedTrack>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, ArmedTrack::class.java),
        emptySet(), "armedTracks")

    /**
     * Shared by all four Boolean fields: automatic_power_down_enabled, headphones_plugged_in,
     * metronome_preview_on and project_loaded.
     */
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
        moshi.adapter(Boolean::class.javaObjectType, emptySet(), "automaticPowerDownEnabled")

    private val nullableListOfAvailableInputAdapter: JsonAdapter<List<AvailableInput>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java,
        AvailableInput::class.java), emptySet(), "availableInputs")

    private val nullableListOfChainInfoAdapter: JsonAdapter<List<ChainInfo>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, ChainInfo::class.java),
        emptySet(), "chainInfos")

    private val nullableListOfInputGainAdapter: JsonAdapter<List<InputGain>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, InputGain::class.java),
        emptySet(), "inputGains")

    private val nullableListOfInputMonitoringStateAdapter: JsonAdapter<List<InputMonitoringState>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java,
        InputMonitoringState::class.java), emptySet(), "inputMonitoringStates")

    /**
     * This property type is non-null, unlike every other child adapter here, which matches the
     * null check for loop_region in fromJson.
     */
    private val loopRegionValueAdapter: JsonAdapter<LoopRegionValue> =
        moshi.adapter(LoopRegionValue::class.java, emptySet(), "loopRegion")

    /**
     * Shared by the three Float fields: metronome_volume, playback_volume and playhead_seconds.
     */
    private val nullableFloatAdapter: JsonAdapter<Float?> =
        moshi.adapter(Float::class.javaObjectType, emptySet(), "metronomeVolume")

    /**
     * Shared by the five String fields: serial_number, transport_state, current_project,
     * editing_mode and audio_engine_mode.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "serialNumber")

    private val nullableSoundcheckStateAdapter: JsonAdapter<SoundcheckState?> =
        moshi.adapter(SoundcheckState::class.java, emptySet(), "soundcheckState")

    private val nullableUndoStateAdapter: JsonAdapter<UndoState?> =
        moshi.adapter(UndoState::class.java, emptySet(), "undoState")

    private val nullableMasterAssistantStateUpdateAdapter:
            JsonAdapter<MasterAssistantStateUpdate?> =
        moshi.adapter(MasterAssistantStateUpdate::class.java, emptySet(),
            "masterAssistantState")

    /**
     * Shared by capabilities and features. Values are typed as Any, so Moshi gives back plain JSON
     * shapes: maps, lists, strings, booleans, and Double for every number, so a JSON 3 comes back
     * as 3.0.
     */
    private val nullableMapOfStringAnyAdapter: JsonAdapter<Map<String, Any>?> =
        moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java,
        Any::class.java), emptySet(), "capabilities")

    private val nullableEncryptionInfoAdapter: JsonAdapter<EncryptionInfo?> =
        moshi.adapter(EncryptionInfo::class.java, emptySet(), "encryptionInfo")

    private val nullableListOfInputInstrumentAdapter: JsonAdapter<List<InputInstrument>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java,
        InputInstrument::class.java), emptySet(), "inputInstruments")

    private val nullableBatteryStatusAdapter: JsonAdapter<BatteryStatus?> =
        moshi.adapter(BatteryStatus::class.java, emptySet(), "batteryStatus")

    /**
     * Reads one JSON object. Each property has a local value plus a Byte flag that is set to 1
     * once its key is read, and the object is built only after the closing brace. A duplicate key
     * overwrites the earlier value, so the last one wins.
     */
    override fun fromJson(reader: JsonReader): StateUpdateResponse {
        reader.beginObject()
        var armedTracks: List<ArmedTrack>? = null
        // The flag is what separates a key present with null from a key that never appeared. Both
        // leave armedTracks null, but only the first case keeps that null in the result.
        var armedTracksSet: Byte = 0
        var automaticPowerDownEnabled: Boolean? = null
        var automaticPowerDownEnabledSet: Byte = 0
        var availableInputs: List<AvailableInput>? = null
        var availableInputsSet: Byte = 0
        var chainInfos: List<ChainInfo>? = null
        var chainInfosSet: Byte = 0
        var headphonesPluggedIn: Boolean? = null
        var headphonesPluggedInSet: Byte = 0
        var inputGains: List<InputGain>? = null
        var inputGainsSet: Byte = 0
        var inputMonitoringStates: List<InputMonitoringState>? = null
        var inputMonitoringSet: Byte = 0
        // loopRegion has no flag, because its value is never null once read; null here can only
        // mean the key was absent.
        var loopRegion: LoopRegionValue? = null
        var metronomePreviewOn: Boolean? = null
        var metronomePreviewOnSet: Byte = 0
        var metronomeVolume: Float? = null
        var metronomeVolumeSet: Byte = 0
        var playbackVolume: Float? = null
        var playbackVolumeSet: Byte = 0
        var playheadSeconds: Float? = null
        var playheadSecondsSet: Byte = 0
        var projectLoaded: Boolean? = null
        var projectLoadedSet: Byte = 0
        var serialNumber: String? = null
        var serialNumberSet: Byte = 0
        var soundcheckState: SoundcheckState? = null
        var soundcheckStateSet: Byte = 0
        var transportState: String? = null
        var transportStateSet: Byte = 0
        var undoState: UndoState? = null
        var undoStateSet: Byte = 0
        var currentProject: String? = null
        var currentProjectSet: Byte = 0
        var editingMode: String? = null
        var editingModeSet: Byte = 0
        var audioEngineMode: String? = null
        var audioEngineModeSet: Byte = 0
        var masterAssistantState: MasterAssistantStateUpdate? = null
        var masterAssistantStateSet: Byte = 0
        var capabilities: Map<String, Any>? = null
        var capabilitiesSet: Byte = 0
        var features: Map<String, Any>? = null
        var featuresSet: Byte = 0
        var encryptionInfo: EncryptionInfo? = null
        var encryptionSet: Byte = 0
        var inputInstruments: List<InputInstrument>? = null
        var inputInstrumentsSet: Byte = 0
        var batteryStatus: BatteryStatus? = null
        var batteryStatusSet: Byte = 0
        // Keys may arrive in any order. Each pass consumes one name and its whole value, including
        // nested arrays and objects, through a child adapter or the skip below.
        while (reader.hasNext()) {
            // selectName compares the next name against options and returns its index, or -1
            // without consuming the name when it is not in the table.
            when (reader.selectName(options)) {
                0 -> {
                    armedTracks = nullableListOfArmedTrackAdapter.fromJson(reader)
                    armedTracksSet = 1
                }
                1 -> {
                    automaticPowerDownEnabled = nullableBooleanAdapter.fromJson(reader)
                    automaticPowerDownEnabledSet = 1
                }
                2 -> {
                    availableInputs = nullableListOfAvailableInputAdapter.fromJson(reader)
                    availableInputsSet = 1
                }
                3 -> {
                    chainInfos = nullableListOfChainInfoAdapter.fromJson(reader)
                    chainInfosSet = 1
                }
                4 -> {
                    headphonesPluggedIn = nullableBooleanAdapter.fromJson(reader)
                    headphonesPluggedInSet = 1
                }
                5 -> {
                    inputGains = nullableListOfInputGainAdapter.fromJson(reader)
                    inputGainsSet = 1
                }
                6 -> {
                    inputMonitoringStates =
                            nullableListOfInputMonitoringStateAdapter.fromJson(reader)
                    inputMonitoringSet = 1
                }
                // An explicit "loop_region": null fails the whole parse with the reader's path,
                // for example $.loop_region. Leaving the key out is allowed and falls back to the
                // default below.
                7 -> loopRegion = loopRegionValueAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'loopRegion' was null at ${reader.path}")
                8 -> {
                    metronomePreviewOn = nullableBooleanAdapter.fromJson(reader)
                    metronomePreviewOnSet = 1
                }
                9 -> {
                    metronomeVolume = nullableFloatAdapter.fromJson(reader)
                    metronomeVolumeSet = 1
                }
                10 -> {
                    playbackVolume = nullableFloatAdapter.fromJson(reader)
                    playbackVolumeSet = 1
                }
                11 -> {
                    playheadSeconds = nullableFloatAdapter.fromJson(reader)
                    playheadSecondsSet = 1
                }
                12 -> {
                    projectLoaded = nullableBooleanAdapter.fromJson(reader)
                    projectLoadedSet = 1
                }
                13 -> {
                    serialNumber = nullableStringAdapter.fromJson(reader)
                    serialNumberSet = 1
                }
                14 -> {
                    soundcheckState = nullableSoundcheckStateAdapter.fromJson(reader)
                    soundcheckStateSet = 1
                }
                15 -> {
                    transportState = nullableStringAdapter.fromJson(reader)
                    transportStateSet = 1
                }
                16 -> {
                    undoState = nullableUndoStateAdapter.fromJson(reader)
                    undoStateSet = 1
                }
                17 -> {
                    currentProject = nullableStringAdapter.fromJson(reader)
                    currentProjectSet = 1
                }
                18 -> {
                    editingMode = nullableStringAdapter.fromJson(reader)
                    editingModeSet = 1
                }
                19 -> {
                    audioEngineMode = nullableStringAdapter.fromJson(reader)
                    audioEngineModeSet = 1
                }
                20 -> {
                    masterAssistantState =
                            nullableMasterAssistantStateUpdateAdapter.fromJson(reader)
                    masterAssistantStateSet = 1
                }
                21 -> {
                    capabilities = nullableMapOfStringAnyAdapter.fromJson(reader)
                    capabilitiesSet = 1
                }
                22 -> {
                    features = nullableMapOfStringAnyAdapter.fromJson(reader)
                    featuresSet = 1
                }
                23 -> {
                    encryptionInfo = nullableEncryptionInfoAdapter.fromJson(reader)
                    encryptionSet = 1
                }
                24 -> {
                    inputInstruments = nullableListOfInputInstrumentAdapter.fromJson(reader)
                    inputInstrumentsSet = 1
                }
                25 -> {
                    batteryStatus = nullableBatteryStatusAdapter.fromJson(reader)
                    batteryStatusSet = 1
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // selectName left an unmatched name in place, so the name must be skipped
                    // before its value; skipValue then passes over a value of any shape, nested
                    // objects included. Unknown keys are therefore ignored rather than rejected.
                    reader.skipValue()
                }
            }
        }
        // Consumes the closing brace; the reader then sits after this object for whatever follows
        // it.
        reader.endObject()

        // A no-argument StateUpdateResponse supplies the default for each key that did not appear,
        // so the defaults are whatever that class declares. It is built on every call, even when
        // all keys were present.
        val dummyInstance = StateUpdateResponse()
        // Each argument takes the parsed value when its flag is 1 and the default otherwise. For
        // {"playhead_seconds": 12.5, "serial_number": null} the result has playheadSeconds 12.5,
        // serialNumber null even if the default is not null, and defaults everywhere else.
        return StateUpdateResponse(
            armedTracks = if (armedTracksSet == 1.toByte()) {
                armedTracks
            } else {
                // Reached only when "armed_tracks" did not appear at all; an explicit null took
                // the branch above.
                dummyInstance.armedTracks
            },
            automaticPowerDownEnabled = if (automaticPowerDownEnabledSet == 1.toByte()) {
                automaticPowerDownEnabled
            } else {
                dummyInstance.automaticPowerDownEnabled
            },
            availableInputs = if (availableInputsSet == 1.toByte()) {
                availableInputs
            } else {
                dummyInstance.availableInputs
            },
            chainInfos = if (chainInfosSet == 1.toByte()) {
                chainInfos
            } else {
                dummyInstance.chainInfos
            },
            headphonesPluggedIn = if (headphonesPluggedInSet == 1.toByte()) {
                headphonesPluggedIn
            } else {
                dummyInstance.headphonesPluggedIn
            },
            inputGains = if (inputGainsSet == 1.toByte()) {
                inputGains
            } else {
                dummyInstance.inputGains
            },
            inputMonitoringStates = if (inputMonitoringSet == 1.toByte()) {
                inputMonitoringStates
            } else {
                dummyInstance.inputMonitoringStates
            },
            loopRegion = loopRegion ?: dummyInstance.loopRegion,
            metronomePreviewOn = if (metronomePreviewOnSet == 1.toByte()) {
                metronomePreviewOn
            } else {
                dummyInstance.metronomePreviewOn
            },
            metronomeVolume = if (metronomeVolumeSet == 1.toByte()) {
                metronomeVolume
            } else {
                dummyInstance.metronomeVolume
            },
            playbackVolume = if (playbackVolumeSet == 1.toByte()) {
                playbackVolume
            } else {
                dummyInstance.playbackVolume
            },
            playheadSeconds = if (playheadSecondsSet == 1.toByte()) {
                playheadSeconds
            } else {
                dummyInstance.playheadSeconds
            },
            projectLoaded = if (projectLoadedSet == 1.toByte()) {
                projectLoaded
            } else {
                dummyInstance.projectLoaded
            },
            serialNumber = if (serialNumberSet == 1.toByte()) {
                serialNumber
            } else {
                dummyInstance.serialNumber
            },
            soundcheckState = if (soundcheckStateSet == 1.toByte()) {
                soundcheckState
            } else {
                dummyInstance.soundcheckState
            },
            transportState = if (transportStateSet == 1.toByte()) {
                transportState
            } else {
                dummyInstance.transportState
            },
            undoState = if (undoStateSet == 1.toByte()) {
                undoState
            } else {
                dummyInstance.undoState
            },
            currentProject = if (currentProjectSet == 1.toByte()) {
                currentProject
            } else {
                dummyInstance.currentProject
            },
            editingMode = if (editingModeSet == 1.toByte()) {
                editingMode
            } else {
                dummyInstance.editingMode
            },
            audioEngineMode = if (audioEngineModeSet == 1.toByte()) {
                audioEngineMode
            } else {
                dummyInstance.audioEngineMode
            },
            masterAssistantState = if (masterAssistantStateSet == 1.toByte()) {
                masterAssistantState
            } else {
                dummyInstance.masterAssistantState
            },
            capabilities = if (capabilitiesSet == 1.toByte()) {
                capabilities
            } else {
                dummyInstance.capabilities
            },
            features = if (featuresSet == 1.toByte()) {
                features
            } else {
                dummyInstance.features
            },
            encryptionInfo = if (encryptionSet == 1.toByte()) {
                encryptionInfo
            } else {
                dummyInstance.encryptionInfo
            },
            inputInstruments = if (inputInstrumentsSet == 1.toByte()) {
                inputInstruments
            } else {
                dummyInstance.inputInstruments
            },
            batteryStatus = if (batteryStatusSet == 1.toByte()) {
                batteryStatus
            } else {
                dummyInstance.batteryStatus
            }
        )
    }

    /**
     * Writes one JSON object from a non-null StateUpdateResponse.
     */
    override fun toJson(writer: JsonWriter, response: StateUpdateResponse?) {
        // A null response is rejected rather than written as JSON null; callers that need null
        // must wrap this adapter in nullSafe().
        if (response == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        // The names are written in the same order as the options table. Whether a null property
        // appears as null or has its name dropped depends on the writer's serializeNulls setting,
        // not on this method.
        writer.beginObject()
        writer.name("armed_tracks")
        nullableListOfArmedTrackAdapter.toJson(writer, response.armedTracks)
        writer.name("automatic_power_down_enabled")
        nullableBooleanAdapter.toJson(writer, response.automaticPowerDownEnabled)
        writer.name("available_inputs")
        nullableListOfAvailableInputAdapter.toJson(writer, response.availableInputs)
        writer.name("chain_infos")
        nullableListOfChainInfoAdapter.toJson(writer, response.chainInfos)
        writer.name("headphones_plugged_in")
        nullableBooleanAdapter.toJson(writer, response.headphonesPluggedIn)
        writer.name("input_gains")
        nullableListOfInputGainAdapter.toJson(writer, response.inputGains)
        writer.name("input_monitoring")
        nullableListOfInputMonitoringStateAdapter.toJson(writer, response.inputMonitoringStates)
        writer.name("loop_region")
        // loopRegion is non-null on the response, so this adapter is never handed null.
        loopRegionValueAdapter.toJson(writer, response.loopRegion)
        writer.name("metronome_preview_on")
        nullableBooleanAdapter.toJson(writer, response.metronomePreviewOn)
        writer.name("metronome_volume")
        nullableFloatAdapter.toJson(writer, response.metronomeVolume)
        writer.name("playback_volume")
        nullableFloatAdapter.toJson(writer, response.playbackVolume)
        writer.name("playhead_seconds")
        nullableFloatAdapter.toJson(writer, response.playheadSeconds)
        writer.name("project_loaded")
        nullableBooleanAdapter.toJson(writer, response.projectLoaded)
        writer.name("serial_number")
        nullableStringAdapter.toJson(writer, response.serialNumber)
        writer.name("soundcheck_state")
        nullableSoundcheckStateAdapter.toJson(writer, response.soundcheckState)
        writer.name("transport_state")
        nullableStringAdapter.toJson(writer, response.transportState)
        writer.name("undo_state")
        nullableUndoStateAdapter.toJson(writer, response.undoState)
        writer.name("current_project")
        nullableStringAdapter.toJson(writer, response.currentProject)
        writer.name("editing_mode")
        nullableStringAdapter.toJson(writer, response.editingMode)
        writer.name("audio_engine_mode")
        nullableStringAdapter.toJson(writer, response.audioEngineMode)
        writer.name("master_assistant_state")
        nullableMasterAssistantStateUpdateAdapter.toJson(writer, response.masterAssistantState)
        writer.name("capabilities")
        // capabilities and features are written through the same Map adapter that reads them, so
        // numeric values read as Double are written back as numbers.
        nullableMapOfStringAnyAdapter.toJson(writer, response.capabilities)
        writer.name("features")
        nullableMapOfStringAnyAdapter.toJson(writer, response.features)
        // The property is encryptionInfo but its key is "encryption", matching index 23 in
        // options; renaming either side alone breaks the round trip.
        writer.name("encryption")
        nullableEncryptionInfoAdapter.toJson(writer, response.encryptionInfo)
        writer.name("input_instruments")
        nullableListOfInputInstrumentAdapter.toJson(writer, response.inputInstruments)
        writer.name("battery_status")
        nullableBatteryStatusAdapter.toJson(writer, response.batteryStatus)
        // Closes the object opened above; every name written in between must have had exactly one
        // value written after it.
        writer.endObject()
    }

    /**
     * Gives the adapter a fixed readable label in logs and error messages instead of the default
     * class-and-hash text.
     */
    override fun toString(): String = "GeneratedJsonAdapter(StateUpdateResponse)"
}
