/*
 * A tappable button drawn directly onto a canvas rather than being a View. draw fills the given
 * rect with a background, centres the label in colours chosen from the state, and remembers that
 * rect. handleTap then hit-tests against the remembered rect, so it returns false until draw has
 * run at least once.
 */
package com.brirevik.spire.common.ui.state

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF

import com.brirevik.spire.R

import org.jetbrains.anko.dimen

class SwipeButton(
        context: Context,
        private val text: String,
        private val enabledBackgroundColor: Int,
        private var state: ButtonState,
        private val onClick: () -> Unit) {

    /**
     * ENABLED_LOOKS_DISABLED is painted with the disabled colours but still accepts taps, because
     * handleTap rejects only DISABLED.
     */
    enum class ButtonState {
        ENABLED, DISABLED, ENABLED_LOOKS_DISABLED
    }

    private val disabledBackgroundColor = context.getColor(R.color.colorCharcoal)
    private val enabledTextColor: Int = context.getColor(R.color.colorWhite)
    private val disabledTextColor: Int = context.getColor(R.color.colorStone)
    private val textSize: Float = context.dimen(R.dimen.swipe_button_text_size).toFloat()

    private val paint = Paint()
    private val textBounds = Rect()
    private var bounds: RectF? = null

    fun draw(canvas: Canvas, rect: RectF) {
        val backgroundColor = when (state) {
            ButtonState.ENABLED -> enabledBackgroundColor
            else -> disabledBackgroundColor
        }

        paint.color = backgroundColor
        canvas.drawRect(rect, paint)

        val textColor = when (state) {
            ButtonState.ENABLED -> enabledTextColor
            else -> disabledTextColor
        }

        paint.color = textColor
        paint.textSize = textSize
        paint.textAlign = Paint.Align.LEFT
        paint.getTextBounds(text, 0, text.length, textBounds)

        // Centres the glyph box, with y as the baseline; subtracting left and bottom removes the
        // box's offset from the text origin. For example, a rect 200 wide and text bounds 80 wide
        // with left 2 gives x = 100 - 40 - 2 = 58.
        val x = rect.width() / 2f - textBounds.width() / 2f - textBounds.left
        val y = rect.height() / 2f + textBounds.height() / 2f - textBounds.bottom
        canvas.drawText(text, rect.left + x, rect.top + y, paint)
        // Kept so that handleTap tests taps against the area drawn last.
        bounds = rect
    }

    fun handleTap(x: Float, y: Float): Boolean {
        if (state == ButtonState.DISABLED) return false
        val result = bounds?.contains(x, y) ?: false
        if (result) onClick()
        return result
    }

}
