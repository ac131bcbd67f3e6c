/*
 * Shows and hides the soft keyboard for an EditText through InputMethodManager and attaches
 * text-change callbacks; requestFocusAndShowKeyboard focuses the field first because the input
 * method serves the focused view.
 */
package com.brirevik.spire.common.extensions

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

fun EditText.showKeyboard() {
    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
}

fun EditText.requestFocusAndShowKeyboard() {
    requestFocus()
    showKeyboard()
}

fun EditText.hideKeyboard() {
    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.hideSoftInputFromWindow(windowToken, 0)
}

/**
 * Only the after-change hook forwards the text; each call adds a new watcher, so calling it twice
 * invokes both callbacks on every change.
 */
fun EditText.afterTextChanged(callback: (String) -> Unit) {
    this.addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

        override fun afterTextChanged(editable: Editable?) {
            callback(editable.toString())
        }
    })
}

fun EditText.clearTextIfOnlyWhitespace() {
    val editable = text
    // The field is only ever cleared, never trimmed: for "  " the trimmed text is empty so the
    // field is emptied, while " a " is left as it is.
    editable.trim().let { if (it.isEmpty()) editable.clear() }
}

fun EditText.onTextChanged(callback: (String) -> Unit) = afterTextChanged(callback)

fun EditText.addOnTextChanged(callback: (String) -> Unit) = afterTextChanged(callback)

/**
 * Collapses any selection to its end, leaving the cursor there.
 */
fun EditText.clearSelection() = setSelection(selectionEnd)
