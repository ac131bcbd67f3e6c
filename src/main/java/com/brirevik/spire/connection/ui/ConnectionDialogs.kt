package com.brirevik.spire.connection.ui

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.brirevik.spire.common.utils.AlertDialogs

/**
 * Dialogs about the connection to the recorder.
 */
object ConnectionDialogs {
    /** Says that [message]'s action needs the recorder (the app is in local mode); OK calls [onOk]. */
    fun createLocalModeDialog(context: Context, message: Int, onOk: () -> Unit): AlertDialog =
        AlertDialogs.createConfirmDialog(context, message, { dialog -> dialog.dismiss(); onOk() })
}
