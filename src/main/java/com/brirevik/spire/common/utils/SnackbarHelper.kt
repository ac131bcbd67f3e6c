/*
 * Shows a Snackbar with one action button and returns it so callers can dismiss it later.
 */
package com.brirevik.spire.common.utils

import android.view.View
import androidx.annotation.StringRes
import com.google.android.material.snackbar.Snackbar

object SnackbarHelper {

    fun showSnackbar(
        view: View,
        @StringRes messageRes: Int,
        @StringRes actionTextRes: Int,
        onActionClicked: (View) -> Unit
    ): Snackbar {

        // LENGTH_INDEFINITE keeps the bar visible until it is dismissed. The action callback
        // receives the anchor view, not the button.
        return Snackbar.make(view, messageRes, Snackbar.LENGTH_INDEFINITE).apply {
            setAction(actionTextRes) {
                onActionClicked(view)
            }
            show()
        }
    }
}
