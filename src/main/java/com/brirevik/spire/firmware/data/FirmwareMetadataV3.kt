/*
 * Describes a firmware update. Moshi decodes it from snake_case JSON keys, and it is Parcelable,
 * so it can be passed between Android components. writeToParcel and createFromParcel must handle
 * the fields in the same order with the same types, or reading will misalign.
 */
package com.brirevik.spire.firmware.data

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.net.URL
import java.util.Date

/**
 * The generated adapter rejects JSON that lacks any non-null field. Only url may be absent or
 * null.
 */
@JsonClass(generateAdapter = true)
data class FirmwareMetadataV3(
	@Json(name = "machine_name") val machineName: String,
	@Json(name = "update_file_mandatory") val mandatory: Boolean,
	@Json(name = "update_file_version") override val version: String,
	@Json(name = "update_file_md5") val md5: String,
	@Json(name = "update_file_sha1") override val sha1: String,
	@Json(name = "update_file_size") override val sizeBytes: Long,
	@Json(name = "update_file_url") override val url: URL?,
	@Json(name = "release_notes") override val releaseNotes: String,
	@Json(name = "release_date") val releaseDate: Date
) : Parcelable, FirmwareMetadata {

	/**
	 * 0 means the parcel holds no file descriptors.
	 */
	override fun describeContents() = 0

	override fun writeToParcel(dest: Parcel, flags: Int) {
		dest.apply {
			writeString(machineName)
			// The boolean is stored as 1 or 0, and on reading any nonzero value counts as true.
			writeInt(if (mandatory) 1 else 0)
			writeString(version)
			writeString(md5)
			writeString(sha1)
			writeLong(sizeBytes)
			// URL and Date go through Java serialization. A null url is written and read back as
			// null.
			writeSerializable(url)
			writeString(releaseNotes)
			writeSerializable(releaseDate)
		}
	}

	companion object {
		@JvmField
		val CREATOR = object : Parcelable.Creator<FirmwareMetadataV3> {
			// Fields are read in the exact order they were written. The !! on each string holds
			// because writeToParcel only ever writes non-null strings.
			override fun createFromParcel(parcel: Parcel) = FirmwareMetadataV3(
				machineName = parcel.readString()!!,
				mandatory = parcel.readInt() != 0,
				version = parcel.readString()!!,
				md5 = parcel.readString()!!,
				sha1 = parcel.readString()!!,
				sizeBytes = parcel.readLong(),
				url = parcel.readSerializable() as URL?,
				releaseNotes = parcel.readString()!!,
				releaseDate = parcel.readSerializable() as Date
			)

			// Returns an array of nulls for the Parcelable framework to fill.
			override fun newArray(size: Int) = arrayOfNulls<FirmwareMetadataV3>(size)
		}
	}
}
