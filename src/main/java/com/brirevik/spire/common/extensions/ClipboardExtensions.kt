package com.brirevik.spire.common.extensions

import android.content.ClipData
import android.content.ClipboardManager
import android.os.Build

fun ClipboardManager.clear() {
  // clearPrimaryClip exists only from API 28; older versions overwrite with an empty plain-text
  // clip.
  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
    clearPrimaryClip()
  } else {
    setPrimaryClip(ClipData.newPlainText("", ""))
  }
}
/**
 * Adds text to the Primary Clip of this ClipboardManager
 * @param [label] User visible label to describe the clip data
 * @param [data] The actual text of the clip data
 */
fun ClipboardManager.writeToPrimaryClip(label: String, data: String) {
  setPrimaryClip(ClipData.newPlainText(label, data))
}

fun clearClipboard(clipboardManager: ClipboardManager) = clipboardManager.clear()
