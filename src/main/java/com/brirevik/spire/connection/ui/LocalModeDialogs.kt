/*
 * Builds, but does not show, an alert dialog that offers to open the connect screen.
 */
package com.brirevik.spire.connection.ui

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import com.brirevik.spire.R
import com.brirevik.spire.common.utils.AlertDialogs

object LocalModeDialogs {
    fun createConnectDialog(
        context: Context,
        @StringRes messageRes: Int,
        onConfirm: (() -> Unit)?
    ): AlertDialog {
        val dialogBuilder = AlertDialogs.newDialogBuilder(
            context,
            messageRes,
            R.string.connect,
            {
                // onConfirm may be null; when it is given, it runs before ConnectActivity starts.
                onConfirm?.invoke()
                context.startActivity(Intent(context, ConnectActivity::class.java))
            },
            true
        )
            .setNegativeButton(android.R.string.cancel) { _: DialogInterface, _: Int -> }
        return dialogBuilder.create()
    }
}
