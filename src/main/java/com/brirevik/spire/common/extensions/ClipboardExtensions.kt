package com.brirevik.spire.common.extensions

import android.content.ClipData
import android.content.ClipboardManager

/** Puts [text] on the clipboard under [label]. */
fun writeToPrimaryClip(clipboard: ClipboardManager, label: String, text: String) =
    clipboard.setPrimaryClip(ClipData.newPlainText(label, text))
