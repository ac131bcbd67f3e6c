/*
 * Builds the dialog shown when a Wi-Fi scan needs the user to act. createDialog chooses between
 * two variants based on NetworkStateListener.isNetworkAvailable(). If a network is available, the
 * dialog asks the user to switch to one with internet and offers to open the system Wi-Fi
 * settings. Otherwise it offers a retry. Every button reports a DialogChoice and its
 * DialogInterface to the caller's completion.
 */
package com.brirevik.spire.common.network

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import com.brirevik.spire.R

object WifiScanDialogs {
    /**
     * There is one singleton per button outcome, so callers can match choices with `is` or `==`.
     */
    sealed class DialogChoice {
        object RetryChoice : DialogChoice()
        object GoToSettingsChoice : DialogChoice()
        object CancelChoice : DialogChoice()
    }

    private fun buildNoInternetDialog(
            context: Context,
            completion: (DialogChoice, DialogInterface) -> Unit
    ): AlertDialog {
        val builder = AlertDialog.Builder(context)
        builder.setTitle(R.string.wifi_scan_manually_switch_to_network_with_internet_title)
        // With no cancel listener set, dismissing by back press or an outside tap never calls
        // completion.
        builder.setCancelable(true)
        builder.setMessage(R.string.wifi_scan_manually_switch_to_network_with_internet_message)
        builder.setPositiveButton(R.string.button_go_to_settings) { dialog, _ ->
            context.startActivity(Intent(Settings.ACTION_WIFI_SETTINGS))
            completion.invoke(DialogChoice.GoToSettingsChoice, dialog)
        }
        builder.setNegativeButton(R.string.button_cancel) { dialog, _ ->
            completion.invoke(DialogChoice.CancelChoice, dialog)
        }
        return builder.create()
    }

    private fun buildRetryDialog(
            context: Context,
            networkScanRetryState: NetworkStateListener,
            completion: (DialogChoice, DialogInterface) -> Unit
    ): AlertDialog {
        val builder = AlertDialog.Builder(context)
        builder.setTitle(R.string.wifi_scan_retry_scanning_title)
        builder.setCancelable(true)
        builder.setMessage(R.string.wifi_scan_retry_scanning_message)
        // The listener is told the network is available before completion receives RetryChoice.
        builder.setPositiveButton(R.string.button_retry) { dialog, _ ->
            networkScanRetryState.onNetworkAvailabilityChanged(true)
            completion.invoke(DialogChoice.RetryChoice, dialog)
        }
        builder.setNegativeButton(R.string.button_cancel) { dialog, _ ->
            completion.invoke(DialogChoice.CancelChoice, dialog)
        }
        return builder.create()
    }

    fun createDialog(
            context: Context,
            networkScanRetryState: NetworkStateListener,
            completion: (DialogChoice, DialogInterface) -> Unit
    ): AlertDialog {
        // For example, when isNetworkAvailable() returns true the user sees the settings dialog;
        // when it returns false they see the retry dialog.
        if (networkScanRetryState.isNetworkAvailable()) {
            return buildNoInternetDialog(context, completion)
        } else {
            return buildRetryDialog(context, networkScanRetryState, completion)
        }
    }
}
