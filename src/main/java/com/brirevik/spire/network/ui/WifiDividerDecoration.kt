/*
 * Draws a divider drawable under each visible row of a RecyclerView except the last. The divider
 * spans the width inside the list's left and right padding, and it is painted in onDraw, which
 * runs before the item views are drawn.
 */
package com.brirevik.spire.network.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import androidx.recyclerview.widget.RecyclerView
import com.brirevik.spire.R

class WifiDividerDecoration(
    context: Context
) : RecyclerView.ItemDecoration() {

    /**
     * The non-null assertion throws at construction if the drawable cannot be loaded.
     */
    private val divider: Drawable = context.getDrawable(R.drawable.divider_wifi_list)!!

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val left = parent.paddingLeft
        val right = parent.width - parent.paddingRight
        val childCount = parent.childCount
        // The range stops at childCount - 1, so no line follows the last visible child; with 0 or
        // 1 children nothing is drawn.
        for (i in 0 until childCount - 1) {
            val child = parent.getChildAt(i)
            val params = child.layoutParams as RecyclerView.LayoutParams
            // The line starts just past the child's bottom margin and is as tall as the drawable's
            // intrinsic height.
            val top = child.bottom + params.bottomMargin
            val bottom = top + divider.intrinsicHeight
            divider.setBounds(left, top, right, bottom)
            divider.draw(c)
        }
    }
}
