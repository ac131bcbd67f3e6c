/*
 * Shows a bottom sheet with a firmware's release notes, download size in MB and version. The
 * createInstance factory stores the FirmwareMetadata in the fragment arguments under
 * "firmwareMetadata". onViewCreated reads that same key back to fill three TextViews. Both sides
 * must use the same key string.
 */
package com.brirevik.spire.firmware.ui

import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.brirevik.spire.R
import com.brirevik.spire.ViewIds
import com.brirevik.spire.common.utils.zerror
import com.brirevik.spire.firmware.data.FirmwareMetadata
import com.brirevik.spire.firmware.data.sizeMB

class FirmwareLearnMoreBottomSheetDialogFragment : BottomSheetDialogFragment() {

    companion object Factory {
        /**
         * The metadata is stored only if it is Parcelable. Otherwise zerror is called and the
         * arguments bundle is left without the key.
         */
        fun createInstance(firmwareMetadata: FirmwareMetadata): FirmwareLearnMoreBottomSheetDialogFragment {
            val result = FirmwareLearnMoreBottomSheetDialogFragment()
            result.arguments = Bundle().apply {
                val metadata = firmwareMetadata as? Parcelable
                if(metadata != null) {
                    putParcelable("firmwareMetadata", metadata)
                } else {
                    zerror("Firmware metadata was not parcelable")
                }
            }
            return result
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_firmware_learn_more, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // get returns an untyped value, so the type check below both filters out nulls and casts
        // to FirmwareMetadata for the field reads.
        val firmwareMetadata = arguments?.get("firmwareMetadata")
        if(firmwareMetadata != null && firmwareMetadata is FirmwareMetadata) {
            requireView().findViewById<TextView>(ViewIds.firmware_release_notes).text = firmwareMetadata.releaseNotes
            // The size is passed through sizeMB() into a formatted string resource, and the
            // version is formatted into its own resource on the next line.
            requireView().findViewById<TextView>(ViewIds.firmware_download_size).text = getString(R.string.firmware_learn_more_size, firmwareMetadata.sizeMB())
            requireView().findViewById<TextView>(ViewIds.firmware_version).text = getString(R.string.firmware_learn_more_version, firmwareMetadata.version)
        } else {
            // This is reached when the fragment was built without the factory, or the stored value
            // was not FirmwareMetadata. In that case the TextViews keep their layout defaults.
            zerror("no firmware metadata found, was getInstance used?")
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
