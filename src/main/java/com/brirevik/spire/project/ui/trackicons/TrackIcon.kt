package com.brirevik.spire.project.ui.trackicons

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.brirevik.spire.R
import com.brirevik.spire.remote.InstrumentType
import com.brirevik.spire.project.data.metadata.TrackIcon as MetadataTrackIcon

/**
 * The icons a track or an input can show. trackIcon is the icon stored in the project metadata
 * (null: not selectable for a track), inputIcon the instrument an input can be labelled with
 * (null: not selectable for an input). TRACK_NUMBER shows the track's number instead of an icon.
 * Parcels carry these by enum name (ChannelLabel), so constants must not be renamed.
 */
enum class TrackIcon(
    val trackIcon: MetadataTrackIcon?,
    val inputIcon: InstrumentType?,
    @DrawableRes val iconRes: Int?,
    @StringRes val descriptionRes: Int?
) {
    VOCALS(MetadataTrackIcon.MICROPHONE, InstrumentType.VOCALS,
            R.drawable.trackicon_microphone, R.string.trackicon_description_vocals),
    ACOUSTIC_GUITAR(MetadataTrackIcon.ACOUSTIC_GUITAR, InstrumentType.GUITAR,
            R.drawable.trackicon_acoustic_guitar, R.string.trackicon_description_acoustic_guitar),
    ELECTRIC_GUITAR(MetadataTrackIcon.ELECTRIC_GUITAR, null,
            R.drawable.trackicon_electric_guitar, R.string.trackicon_description_electric_guitar),
    VOCALS_AND_GUITAR(MetadataTrackIcon.VOCALS_GUITAR, InstrumentType.VOCALS_AND_GUITAR,
            R.drawable.trackicon_vocals_guitar, R.string.trackicon_description_vocals_and_guitar),
    BASS(MetadataTrackIcon.ELECTRIC_BASS, InstrumentType.BASS,
            R.drawable.trackicon_electric_bass, R.string.trackicon_description_bass),
    DRUMS(MetadataTrackIcon.DRUMS, InstrumentType.DRUMS,
            R.drawable.trackicon_drums, R.string.trackicon_description_drums),
    PIANO(MetadataTrackIcon.PIANO, InstrumentType.PIANO,
            R.drawable.trackicon_piano, R.string.trackicon_description_piano),
    OTHER(null, InstrumentType.OTHER,
            R.drawable.trackicon_other, R.string.trackicon_description_other),
    TRACK_NUMBER(null, null, null, null);

    /** The icon's name as its label shows it (e.g. "Acoustic guitar"). */
    val icon: String get() = name.lowercase().replace('_', ' ').replaceFirstChar { it.uppercase() }

    companion object {
        /**
         * The icon showing the given metadata icon; null if none does.
         */
        fun fromMetadata(trackIcon: MetadataTrackIcon): TrackIcon? = values().find { it.trackIcon == trackIcon }

        /**
         * The icon for a track: its metadata icon, or TRACK_NUMBER when it has none.
         */
        fun iconsFor(trackIcon: MetadataTrackIcon?): TrackIcon =
                trackIcon?.let { fromMetadata(it) } ?: TRACK_NUMBER
    }
}
