/*
 * Builds the hidden dialog that chooses a testing server area, turns a chosen area into a metadata
 * URL, and maps it to a tint color resource. Each button reports its ServerEnvironment through
 * onClicked, and the negative button reports null for no testing area. That same value is what
 * buildSecretFirmwareUrl and getAreaTintColor take to form the URL and the tint.
 */
package com.brirevik.spire.firmware.utils

import android.content.Context
import android.content.DialogInterface
import android.net.Uri
import androidx.appcompat.app.AlertDialog
import com.brirevik.spire.R
import com.brirevik.spire.common.utils.throwError
import com.brirevik.spire.firmware.data.ServerEnvironment
import com.brirevik.spire.firmware.data.UpdateType

/**
 * Dialogs used for firmware update.
 */
object FirmwareDialogs {

    /**
     * The dialog is returned unshown, so the caller must call show(). Positive maps to Scratch,
     * neutral to Staging and negative to null.
     */
    fun createSecretFirmwareDialog(
            context: Context,
            onClicked: (DialogInterface, ServerEnvironment?) -> Unit
    ): AlertDialog {
        val resources = context.resources
        val alertDialogBuilder = AlertDialog.Builder(context)
                .setTitle(resources.getString(R.string.secret_firmware_alert_title))
                .setMessage(resources.getString(R.string.secret_firmware_alert_message))
                .setPositiveButton(resources.getString(R.string.secret_firmware_alert_scratch_button_title)) { dialog, _ ->
                    onClicked(dialog, ServerEnvironment.Scratch)
                }
                .setNeutralButton(resources.getString(R.string.secret_firmware_alert_staging_button_title)) { dialog, _ ->
                    onClicked(dialog, ServerEnvironment.Staging)
                }
                .setNegativeButton(context.getString(R.string.button_no)) { dialog, _ ->
                    onClicked(dialog, null)
                }

        return alertDialogBuilder.create()
    }

    fun buildSecretFirmwareUrl(
        endpointVersion: String,
        endpointType: UpdateType,
        scratchOrStaging: ServerEnvironment
    ): String? {
        var firmwareAreaUrl: String? = null
        // When the system property is unset, a built-in default host becomes the base. For
        // example, Staging, "v2" and the mandatory key yield base, then the Staging subpath, then
        // v2, then that key.
        try {
            // appendPath encodes each segment, giving base/<subpath>/<version>/<endpoint key>.
            // spire.firmware.url (a stand-in firmware server) serves the testing areas too.
            firmwareAreaUrl = Uri.parse(System.getProperty("spire.firmware.url")?.trimEnd('/') ?: "https://fw-dev.example")
                .buildUpon()
                .appendPath(scratchOrStaging.subpath)
                .appendPath(endpointVersion)
                .appendPath(endpointType.key) // end point type to update
                .build()
                .toString()
        } catch (e: Exception) {
            // If throwError returns rather than throwing, firmwareAreaUrl is still null and the
            // method returns null.
            throwError("Failed to create secret firmware testing area URL")
        }
        return firmwareAreaUrl
    }

    /**
     * Returns a color resource ID, not a resolved color. A null area, meaning no testing area,
     * yields null.
     */
    fun getAreaTintColor(scratchOrStaging: ServerEnvironment?): Int? {
        return when (scratchOrStaging) {
            ServerEnvironment.Staging -> R.color.firmware_staging_area_tint_color
            ServerEnvironment.Scratch -> R.color.firmware_scratch_area_tint_color
            else -> null
        }
    }
}
