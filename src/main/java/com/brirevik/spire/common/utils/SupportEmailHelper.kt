package com.brirevik.spire.common.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.util.Patterns
import com.brirevik.spire.R
import com.brirevik.spire.remote.devices.SpireDeviceStore

object SupportEmailHelper {

    /**
     * Returns an intent which the android os can use to process an email intent, with the
     * support message describing this device as its body.
     */
    fun createSupportIntent(context: Context, subject: String, spireDevicesRepository: SpireDeviceStore,
                            contentUri: Uri? = null): Intent {
        val email = ""
        val message = buildSupportMessage(context, spireDevicesRepository)
        return buildEmailIntent(context, email, subject, message, contentUri)
    }

    /*
     * Builds and returns a message describing this Android device and the connected Spire device
     */
    private fun buildSupportMessage(context: Context, spireDevicesRepository: SpireDeviceStore): String {
        val osVersion = Build.VERSION.RELEASE

        var message = context.getString(R.string.customer_support_email_common_message, "", 300006252,
                Build.BRAND, Build.MODEL, osVersion)
        // Build the optional message describing the connected (possibly offline) Spire physical device
        val connectedSpireDevice = spireDevicesRepository.lastConnectedPairedSpireDevice
        val deviceName = connectedSpireDevice?.ssid
        if (deviceName != null) {
            val modusAppVersion = spireDevicesRepository.lastConnectedPairedSpireDevice?.versionInfo?.modusAppVersion
            if (modusAppVersion != null) {
                message += context.getString(R.string.customer_support_email_spire_device_message, deviceName, modusAppVersion)
            }
        }
        return message
    }

    /**
     * Returns an intent which the android os can use to process an email intent.
     */
    private fun buildEmailIntent(context: Context, email: String, subject: String, message: String,
                                 contentUri: Uri?): Intent {
        val action = if (contentUri != null) Intent.ACTION_SEND else Intent.ACTION_SENDTO
        return Intent(action).also {
            it.data = Uri.parse("mailto:")
            it.putExtra(Intent.EXTRA_EMAIL, arrayOf(email))
            it.putExtra(Intent.EXTRA_SUBJECT, subject)
            it.putExtra(Intent.EXTRA_TEXT, message)
            if (contentUri != null) {
                it.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                it.type = context.contentResolver.getType(contentUri)
                it.putExtra(Intent.EXTRA_STREAM, contentUri)
            }
        }
    }

    /**
     * Returns an intent which the android os can use to process an email intent, with the
     * support message describing this device as its body.
     */
    fun createFeedbackIntent(context: Context, subject: String, spireDevicesRepository: SpireDeviceStore,
                             contentUri: Uri? = null): Intent {
        val email = ""
        val message = buildSupportMessage(context, spireDevicesRepository)
        return buildEmailIntent(context, email, subject, message, contentUri)
    }

    fun isValidEmail(email: String): Boolean =
            email.isNotEmpty() && Patterns.EMAIL_ADDRESS.matcher(email).matches()

    fun isReservedEmail(email: String): Boolean =
            (email in ReservedEmails.reservedEmails)
}
