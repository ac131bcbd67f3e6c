/*
 * Describes a labelled channel as either an input or a track, each giving a color index, its
 * chosen icon, the icons it may pick from and a one-based slot number. Both variants implement
 * Parcelable by hand. Each writeToParcel writes its fields in a fixed order, and the matching
 * CREATOR reads them back in exactly that order, so the two must always be changed together.
 */
package com.brirevik.spire.project.model

import android.os.Parcel
import android.os.Parcelable
import com.brirevik.spire.project.ui.trackicons.TrackIcon

sealed class ChannelLabel(
        val labelColorIndex: Int?,
        val icon: TrackIcon,
        val icons: List<TrackIcon>,
        val slot: Int) : Parcelable {

    /**
     * Slot is inputIndex + 1, so input 0 shows as slot 1; the selectable icons are the TrackIcon
     * values that have an inputIcon.
     */
    data class Input(val inputIndex: Int,
                     private val colorIndex: Int?,
                     private val wrapper: TrackIcon) : ChannelLabel(
            labelColorIndex = colorIndex,
            slot = inputIndex + 1,
            icon = wrapper,
            icons = TrackIcon.values().filter { it.inputIcon != null }
    ) {
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.run {
                writeInt(inputIndex)
                // The nullable color is written as a presence flag followed by the value: a null
                // color writes just 0, while color 3 writes 1 and then 3.
                if (colorIndex != null) {
                    writeInt(1)
                    writeInt(colorIndex)
                } else {
                    writeInt(0)
                }
                // The icon is written as its enum name, and createFromParcel resolves it with
                // valueOf, which throws if no constant has that name.
                writeString(wrapper.name)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object {

            @JvmField
            val CREATOR: Parcelable.Creator<Input> = InputCreator()
        }

        class InputCreator : Parcelable.Creator<Input> {

            override fun newArray(size: Int): Array<Input?> {
                return arrayOfNulls(size)
            }

            override fun createFromParcel(source: Parcel): Input {
                return Input(
                        inputIndex = source.readInt(),
                        colorIndex = if (source.readInt() != 0) source.readInt() else null,
                        wrapper = TrackIcon.valueOf(source.readString())
                )
            }
        }

    }

    /**
     * Unlike Input, the color here is a non-null Int, so it is parcelled without a flag; the icon
     * choices are those with a trackIcon plus TRACK_NUMBER.
     */
    data class Track(val trackIndex: Int,
                     private val colorIndex: Int,
                     private val wrapper: TrackIcon) : ChannelLabel(
            labelColorIndex = colorIndex,
            slot = trackIndex + 1,
            icon = wrapper,
            icons = TrackIcon.values().filter { it.trackIcon != null } + TrackIcon.TRACK_NUMBER
    ) {

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.run {
                writeInt(trackIndex)
                writeInt(colorIndex)
                writeString(wrapper.name)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object {

            @JvmField
            val CREATOR: Parcelable.Creator<Track> = TrackCreator()
        }

        class TrackCreator : Parcelable.Creator<Track> {

            override fun newArray(size: Int): Array<Track?> {
                return arrayOfNulls(size)
            }

            override fun createFromParcel(source: Parcel): Track {
                return Track(
                        trackIndex = source.readInt(),
                        colorIndex = source.readInt(),
                        wrapper = TrackIcon.valueOf(source.readString()))
            }
        }
    }

}
