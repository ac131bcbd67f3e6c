/*
 * Captures how one view currently looks, blurs that capture under a colour tint and shows the
 * result in an ImageView; radius sets blur strength and sampling sets how far the capture is
 * shrunk first.
 */
package com.brirevik.spire.common.utils

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.brirevik.spire.R
import jp.wasabeef.blurry.Blurry

object BlurredImageLoader {
    fun loadBlurredImage(ofView: View, intoImageView: ImageView, context: Context) {
        val builder = Blurry.with(context)
        builder.radius(8)
        builder.sampling(16)
        builder.color(context.getColor(R.color.colorMidnightAlpha50))
        builder.capture(ofView).into(intoImageView)
    }
}
