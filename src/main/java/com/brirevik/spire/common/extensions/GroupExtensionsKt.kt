/*
 * Fades each view the constraint Group references, skipping ids the root view cannot find.
 */
package com.brirevik.spire.common.extensions

import android.view.View
import androidx.constraintlayout.widget.Group

fun Group.fadeReferencedViews(from: Float, to: Float, duration: Long?) {
    referencedIds.forEach { viewId ->
        rootView.findViewById<View>(viewId)?.fadeView(from, to, duration)
    }
}
