package com.brirevik.spire.common.utils

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.brirevik.spire.R

object BlurredImageLoader {
    fun loadBlurredImage(ofView: View, intoImageView: ImageView, context: Context) {
        val builder = i.a.a.a.b(context)
        builder.c(8)
        builder.d(16)
        // Context.getColor(int) requires API 23 and resolves the color against this context.
        builder.b(context.getColor(R.color.colorMidnightAlpha50))
        builder.a(ofView).b(intoImageView)
    }
}
