package com.brirevik.spire.common.ui

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import androidx.appcompat.widget.AppCompatEditText

/**
 * An EditText that reports when the user dismisses the soft keyboard with the back key, passing
 * itself and its current text to the listener set with [setImeBackListener].
 */
class KeyboardAwareEditText @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null
) : AppCompatEditText(context, attrs) {

    private var imeBackListener: ((KeyboardAwareEditText, String) -> Unit)? = null

    fun setImeBackListener(listener: ((KeyboardAwareEditText, String) -> Unit)?) {
        imeBackListener = listener
    }

    override fun onKeyPreIme(keyCode: Int, event: KeyEvent): Boolean {
        // The back key arrives here before the IME hides itself; only the release is reported.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
            imeBackListener?.invoke(this, text?.toString() ?: "")
        }
        return super.onKeyPreIme(keyCode, event)
    }
}
