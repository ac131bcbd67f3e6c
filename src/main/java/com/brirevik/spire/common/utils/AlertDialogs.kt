/*
 * Builds the app's AlertDialogs from string resource ids. Every factory except the Wi-Fi password
 * one starts from newDialogBuilder. That builder sets cancelability, the message and a positive
 * button whose click passes the dialog to an optional callback. Callers then add a negative button
 * or a title before calling create(). The Wi-Fi password dialog builds its own layout and is shown
 * at once, and its connect button is then tied to the length of the entered text.
 */
package com.brirevik.spire.common.utils

import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.brirevik.spire.R
import com.brirevik.spire.common.extensions.onTextChanged

object AlertDialogs {

    /**
     * Only creates the dialog and does not show it, so the caller decides when to show it.
     */
    private fun buildPositiveDialog(context: Context, message: Int, button: Int,
                                    onClicked: ((DialogInterface) -> Unit)? = null,
                                    cancelable: Boolean = false): AlertDialog {
        return newDialogBuilder(context, message, button, onClicked, cancelable)
                .create()
    }

    /**
     * Public so callers can add more buttons or a title before create(). With the defaults the
     * dialog cannot be cancelled by back press or an outside touch, and the positive button only
     * dismisses it when onClicked is null.
     */
    fun newDialogBuilder(context: Context, message: Int, button: Int,
                          onClicked: ((DialogInterface) -> Unit)? = null,
                          cancelable: Boolean = false): AlertDialog.Builder {
        return AlertDialog.Builder(context)
                .apply {
                    setCancelable(cancelable)
                    setMessage(context.getString(message))
                    // The listener ignores the button index and forwards only the dialog, so every
                    // callback here has the same shape.
                    setPositiveButton(context.getString(button)) { dialog, _ -> onClicked?.invoke(dialog) }
                }
    }

    fun createRetryDialog(context: Context, onRetry: ((DialogInterface) -> Unit),
                          onCancel: (() -> Unit)? = null): AlertDialog {
        val builder = newDialogBuilder(context, R.string.alert_body_interet_connection_failed,
                R.string.button_retry, onRetry, false)
        // The cancel button calls onCancel with no dialog argument. When onCancel is null,
        // pressing it just closes the dialog.
        builder.setNegativeButton(android.R.string.cancel) { _, _ -> onCancel?.invoke() }
        return builder.create()
    }

    fun createConfirmDialog(context: Context, message: Int, onOk: ((DialogInterface) -> Unit)? = null,
                            onNo: ((DialogInterface) -> Unit)? = null): AlertDialog {
        val builder = newDialogBuilder(context, message, android.R.string.ok, onOk, false)
        // The No button is added only when onNo is given, so a null onNo leaves a single OK
        // button.
        onNo?.run { builder.setNegativeButton(context.getString(android.R.string.no)) { dialog, _ -> onNo(dialog) } }
        return builder.create()
    }

    fun createMessageDialog(context: Context, title: Int, message: Int, cancelable: Boolean = false,
                            onClick: ((DialogInterface) -> Unit)? = null): AlertDialog =
            createTitledDialog(context, title, message, android.R.string.ok, onClick, cancelable)

    /**
     * Uses the same base builder as the other factories and adds a title resolved from the title
     * resource id.
     */
    private fun createTitledDialog(context: Context, title: Int, message: Int, button: Int,
                                   onClicked: ((DialogInterface) -> Unit)?,
                                   cancelable: Boolean): AlertDialog {
        return newDialogBuilder(context, message, button, onClicked, cancelable)
                .setTitle(context.getString(title))
                .create()
    }

    /**
     * Always non-cancelable, so OK is the only way out and onClicked always runs on exit.
     */
    fun createGenericErrorDialog(context: Context, onClicked: (DialogInterface) -> Unit): AlertDialog =
            buildPositiveDialog(context, R.string.alert_generic_error_message, android.R.string.ok, onClicked, false)

    fun createHoldingCellDialog(context: Context, onClicked: (DialogInterface) -> Unit): AlertDialog =
            buildPositiveDialog(context, R.string.project_list_holding_cell_message,
                    R.string.project_list_holding_cell_button_text, onClicked, false)

    fun createDisconnectedDialog(context: Context, cancelable: Boolean = false,
                                 onClicked: (DialogInterface) -> Unit): AlertDialog {
        val builder = newDialogBuilder(context, R.string.alert_body_spire_device_disconnected,
                R.string.button_reconnect, onClicked, cancelable)
        // The extra Cancel button has an empty listener and only closes the dialog. When
        // cancelable is false, Reconnect is the sole button.
        if (cancelable) builder.setNegativeButton(android.R.string.cancel) { _, _ -> }
        return builder.create()
    }

    /**
     * Unlike the other factories, this returns a dialog that is already showing. On a retry the
     * title is the incorrect-password heading; otherwise it is the network's ssid.
     */
    fun createWifiPasswordDialog(context: Context, ssid: String, wrongPassword: Boolean,
                                 onSuccess: (password: String) -> Unit,
                                 onCancel: () -> Unit) : AlertDialog {
        val view = View.inflate(context, R.layout.dialog_wifi_password, null)
        val editTextPassword = view.findViewById<View>(R.id.wifi_password_edittext) as EditText

        val builder = AlertDialog.Builder(context)
        builder.setTitle(if (wrongPassword) context.getString(R.string.network_password_incorrect_title) else ssid)
        builder.setCancelable(false)
        builder.setView(view)
        builder.setPositiveButton(R.string.network_password_button_connect) { _, _ ->
            onSuccess(editTextPassword.text.toString())
        }
        builder.setNegativeButton(R.string.button_cancel) { _, _ ->
            onCancel()
        }
        // The dialog is shown here rather than only created because getButton returns the positive
        // button only after the dialog is shown.
        val dialog = builder.show()
        val okButton = dialog?.getButton(AlertDialog.BUTTON_POSITIVE)
        // Disabled at first so an empty field cannot be submitted before any typing.
        okButton?.isEnabled = false
        // The connect button stays disabled until the password has at least 8 characters
        editTextPassword.onTextChanged { okButton?.isEnabled = it.length >= 8 }

        return dialog
    }
}
