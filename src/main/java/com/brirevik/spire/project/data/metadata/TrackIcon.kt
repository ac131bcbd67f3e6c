/*
 * Enum of track icons keyed by image-name strings, found through a map built once from all enum
 * values.
 */
package com.brirevik.spire.project.data.metadata

enum class TrackIcon(val iconName: String) {
    ACOUSTIC_GUITAR("trackicon-acoustic_guitar"),
    DRUMS("trackicon-drums"),
    ELECTRIC_BASS("trackicon-electric_bass"),
    ELECTRIC_GUITAR("trackicon-electric_guitar"),
    MICROPHONE("trackicon-microphone"),
    PIANO("trackicon-piano"),
    VOCALS_GUITAR("trackicon-vocals_&_guitar");

    companion object {
        private val iconsByName = values().associateBy { it.iconName }

        /**
         * Exact-match lookup: an unknown or differently cased name returns null and nothing else
         * is reported.
         */
        fun fromIconName(iconImageName: String): TrackIcon? = iconsByName[iconImageName]
    }
}
