// Stand-in for Anko Commons' dialogs (org.jetbrains.anko:anko-commons), which no registry serves here.
// Written from the app's calls (firmware/ui/FirmwareDownloadActivity.kt):
//   alert(R.string.x).apply { isCancelable = false; okButton { ... } }.show()
//   alert(message = R.string.x, title = R.string.y).apply { ... }.show()
// Built on android.app.AlertDialog.Builder, as Anko's AndroidAlertBuilder is.
@file:JvmName("AlertBuilderKt")

package org.jetbrains.anko

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface

/**
 * Unlike Anko's AlertBuilder, this interface has no icon, custom title, custom view, item list or
 * neutral button members, so calls to those will not compile against this stub.
 */
interface AlertBuilder<out D : DialogInterface> {
    val ctx: Context

    var title: CharSequence
    var titleResource: Int
    var message: CharSequence
    var messageResource: Int
    var isCancelable: Boolean

    fun positiveButton(buttonText: String, onClicked: (dialog: DialogInterface) -> Unit)
    fun positiveButton(buttonTextResource: Int, onClicked: (dialog: DialogInterface) -> Unit)
    fun negativeButton(buttonText: String, onClicked: (dialog: DialogInterface) -> Unit)
    fun negativeButton(buttonTextResource: Int, onClicked: (dialog: DialogInterface) -> Unit)
    fun onCancelled(handler: (dialog: DialogInterface) -> Unit)

    fun build(): D
    fun show(): D
}

class AndroidAlertBuilder(override val ctx: Context) : AlertBuilder<AlertDialog> {
    private val builder = AlertDialog.Builder(ctx)

    /**
     * Reading any of these properties throws UnsupportedOperationException here, whereas Anko's
     * getters throw AnkoException; in both, only setting them works.
     */
    override var title: CharSequence
        get() = throw UnsupportedOperationException("no getter")
        set(value) { builder.setTitle(value) }

    override var titleResource: Int
        get() = throw UnsupportedOperationException("no getter")
        set(value) { builder.setTitle(value) }

    override var message: CharSequence
        get() = throw UnsupportedOperationException("no getter")
        set(value) { builder.setMessage(value) }

    override var messageResource: Int
        get() = throw UnsupportedOperationException("no getter")
        set(value) { builder.setMessage(value) }

    override var isCancelable: Boolean
        get() = throw UnsupportedOperationException("no getter")
        set(value) { builder.setCancelable(value) }

    override fun positiveButton(buttonText: String, onClicked: (dialog: DialogInterface) -> Unit) {
        builder.setPositiveButton(buttonText) { dialog, _ -> onClicked(dialog) }
    }

    override fun positiveButton(buttonTextResource: Int, onClicked: (dialog: DialogInterface) -> Unit) {
        builder.setPositiveButton(buttonTextResource) { dialog, _ -> onClicked(dialog) }
    }

    override fun negativeButton(buttonText: String, onClicked: (dialog: DialogInterface) -> Unit) {
        builder.setNegativeButton(buttonText) { dialog, _ -> onClicked(dialog) }
    }

    override fun negativeButton(buttonTextResource: Int, onClicked: (dialog: DialogInterface) -> Unit) {
        builder.setNegativeButton(buttonTextResource) { dialog, _ -> onClicked(dialog) }
    }

    override fun onCancelled(handler: (dialog: DialogInterface) -> Unit) {
        builder.setOnCancelListener(handler)
    }

    override fun build(): AlertDialog = builder.create()

    override fun show(): AlertDialog = builder.show()
}

fun AlertBuilder<*>.okButton(handler: (dialog: DialogInterface) -> Unit) =
    positiveButton(android.R.string.ok, handler)

fun AlertBuilder<*>.cancelButton(handler: (dialog: DialogInterface) -> Unit) =
    negativeButton(android.R.string.cancel, handler)

/** An alert with a message (and optional title) from string resources. */
fun Context.alert(
    message: Int,
    title: Int? = null,
    init: (AlertBuilder<DialogInterface>.() -> Unit)? = null
): AlertBuilder<DialogInterface> {
    return AndroidAlertBuilder(this).apply {
        if (title != null) {
            titleResource = title
        }
        messageResource = message
        if (init != null) init()
    }
}

/** An alert with a message (and optional title) as text. */
fun Context.alert(
    message: CharSequence,
    title: CharSequence? = null,
    init: (AlertBuilder<DialogInterface>.() -> Unit)? = null
): AlertBuilder<DialogInterface> {
    return AndroidAlertBuilder(this).apply {
        if (title != null) {
            this.title = title
        }
        this.message = message
        if (init != null) init()
    }
}
