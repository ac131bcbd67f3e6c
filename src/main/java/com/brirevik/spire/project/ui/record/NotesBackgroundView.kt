package com.brirevik.spire.project.ui.record

import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.util.AttributeSet
import android.util.Size
import android.view.View

/**
 * The gradient behind the project notes (RecordFragment cross-fades two of them). The gradient
 * runs diagonally over [setGradientSize] (the record layout's size, so both views line up) through
 * the colors of [setGradientColors].
 */
class NotesBackgroundView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var gradientSize: Size? = null
    private var colors: IntArray = intArrayOf()

    fun setGradientSize(size: Size) {
        gradientSize = size
        updateShader()
    }

    fun setGradientColors(colors: IntArray) {
        this.colors = colors
        updateShader()
    }

    private fun updateShader() {
        val size = gradientSize ?: return
        if (colors.isEmpty()) return
        // LinearGradient needs two colors at least.
        val stops = if (colors.size == 1) intArrayOf(colors[0], colors[0]) else colors
        paint.shader = LinearGradient(0f, 0f, size.width.toFloat(), size.height.toFloat(), stops, null, Shader.TileMode.CLAMP)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (paint.shader != null) canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), paint)
    }
}
