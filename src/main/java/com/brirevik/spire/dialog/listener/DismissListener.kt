package com.brirevik.spire.dialog.listener

/**
 * Told when a dialog (or the screen showing it) is dismissed by the user.
 */
interface DismissListener {
    fun onDismiss()
}
