/*
 * A transport button that shows one of three faces over a level meter inflated from a layout: a
 * circle, a square, or a count-in number. Setting fillStyle or changing the enabled state re-runs
 * applyFillStyle. That method shows exactly one face and tints it and the meter with enabled or
 * disabled colors. When the button is enabled, touches on the circle or square face get a
 * press-scale effect before the event reaches normal view handling.
 */
package com.brirevik.spire.project.ui.edit

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.brirevik.spire.R
import com.brirevik.spire.ViewIds
import com.brirevik.spire.common.extensions.exhaustive
import com.brirevik.spire.common.extensions.setVisible
import com.brirevik.spire.common.utils.PressScaleEffect
import com.brirevik.spire.project.ui.input.CircularLevelMeterView

class RecordStopButton(context: Context, attributeSet: AttributeSet? = null) : FrameLayout(context, attributeSet) {

    /**
     * Every assignment redraws the faces, even when the same style is assigned again.
     */
    var fillStyle: FillStyle = FillStyle.RecordFill
        set(value) {
            field = value
            applyFillStyle()
        }

    /**
     * Colors are resolved once at construction. The red tints the circle or square, white tints
     * the meter, and charcoal tints both while the button is disabled.
     */
    private val innerEnabledColor = context.resources.getColor(R.color.colorRecordRed, null)
    private val disabledColor = context.resources.getColor(R.color.colorCharcoal, null)
    private val meterEnabledColor = context.resources.getColor(R.color.colorWhite, null)

    init {
        inflate(context, R.layout.button_transport_record_stop, this)
    }

    private fun applyFillStyle() {
        // Both the face tint and the meter tint read isEnabled, which is why setEnabled calls this
        // method again.
        val color = if (isEnabled) innerEnabledColor else disabledColor
        // Binding the style lets the CountIn branch read its displayText. exhaustive forces a
        // branch for each FillStyle subtype.
        when (val style = fillStyle) {
            FillStyle.RecordFill -> {
                findViewById<View>(ViewIds.transport_record_stop_inner_circle).apply {
                    setVisible(true)
                    background.setTint(color)
                }
                findViewById<View>(ViewIds.transport_record_stop_inner_square).setVisible(false)
                findViewById<TextView>(ViewIds.transport_record_stop_count_in_number).setVisible(false)
            }
            FillStyle.StopFill -> {
                findViewById<View>(ViewIds.transport_record_stop_inner_square).apply {
                    setVisible(true)
                    background.setTint(color)
                }
                findViewById<View>(ViewIds.transport_record_stop_inner_circle).setVisible(false)
                findViewById<TextView>(ViewIds.transport_record_stop_count_in_number).setVisible(false)
            }
            is FillStyle.CountIn -> {
                // Count-in hides both shapes and sets only the text. The number gets no tint; the
                // meter below is still tinted.
                findViewById<View>(ViewIds.transport_record_stop_inner_circle).setVisible(false)
                findViewById<View>(ViewIds.transport_record_stop_inner_square).setVisible(false)
                findViewById<TextView>(ViewIds.transport_record_stop_count_in_number).apply {
                    setVisible(true)
                    text = style.displayText
                }
            }
        }.exhaustive
        findViewById<CircularLevelMeterView>(ViewIds.transport_record_stop_level_meter).let {
            it.setTintColor(if (isEnabled) meterEnabledColor else disabledColor)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // A disabled button skips the scale effect but still passes the event to the superclass.
        if (isEnabled) {
            when (fillStyle) {
                FillStyle.RecordFill -> {
                    findViewById<View>(ViewIds.transport_record_stop_inner_circle)
                }
                FillStyle.StopFill -> {
                    findViewById<View>(ViewIds.transport_record_stop_inner_square)
                }
                else -> {
                    // CountIn has no face to scale, so the safe call skips the effect.
                    null
                }
            }.exhaustive?.apply { PressScaleEffect.applyPressScale(this, event) }
        }
        // The superclass result is returned for every touch, keeping standard view touch handling.
        return super.onTouchEvent(event)
    }

    override fun setEnabled(enabled: Boolean) {
        // The superclass call comes first so that isEnabled already holds the new value when the
        // faces are re-tinted.
        super.setEnabled(enabled)
        applyFillStyle()
    }

    /**
     * RecordFill and StopFill are singletons. CountIn carries the text shown in place of a shape.
     */
    sealed class FillStyle {
        object RecordFill : FillStyle()
        object StopFill : FillStyle()
        data class CountIn(val displayText: String) : FillStyle()
    }

}
