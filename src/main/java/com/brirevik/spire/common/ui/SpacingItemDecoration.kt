/*
 * Adds even spacing around the items of a grid-like RecyclerView, with or without an outer edge.
 */
package com.brirevik.spire.common.ui

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class SpacingItemDecoration(
    private val spanCount: Int,
    private val spacing: Int,
    private val includeEdge: Boolean
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        val position = parent.getChildAdapterPosition(view) // item position
        val column = position % spanCount // item column

        // The column's share of the spacing splits it fairly. With spanCount 3 and spacing 30, the
        // left/right pairs are 30/10, 20/20 and 10/30, so each gap is 30. Without the edge they
        // are 0/20, 10/10 and 20/0.
        if (includeEdge) {
            outRect.left = spacing - column * spacing / spanCount
            outRect.right = (column + 1) * spacing / spanCount

            // Only the first row gets top spacing. Each later row is spaced by the bottom of the
            // row above it.
            if (position < spanCount) {
                outRect.top = spacing
            }
            outRect.bottom = spacing // item bottom
        } else {
            outRect.left = column * spacing / spanCount
            outRect.right = spacing - (column + 1) * spacing / spanCount

            if (position >= spanCount) {
                outRect.top = spacing // item top
            }
        }
    }
}
