package com.brirevik.spire.project.ui.input

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.brirevik.spire.audio.data.LevelMeterData

/**
 * A ring around the record button whose swept angle follows the input level (dB, -60 dB to 0 dB):
 * the RMS level as the ring, the peak (transience) as a thin tick; red while clipping.
 */
class CircularLevelMeterView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null) :
    View(context, attributeSet) {

    private var data = LevelMeterData()
    private var tintColor = Color.WHITE
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }
    private val bounds = RectF()

    /** The reading shown now. */
    val levelMeterData: LevelMeterData get() = data

    fun setLevelMeterData(levelMeterData: LevelMeterData) {
        data = levelMeterData
        invalidate()
    }

    fun setTintColor(color: Int) {
        tintColor = color
        invalidate()
    }

    /** The share of the ring a level fills: 0 at -60 dB and below, 1 at 0 dB and above. */
    fun fraction(db: Float): Float = ((db + RANGE_DB) / RANGE_DB).coerceIn(0f, 1f)

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val stroke = width.coerceAtMost(height) * 0.08f
        paint.strokeWidth = stroke
        bounds.set(stroke, stroke, width - stroke, height - stroke)
        paint.color = if (data.isClipping) Color.RED else tintColor
        canvas.drawArc(bounds, -90f, 360f * fraction(data.dbLevel), false, paint)
        val peak = fraction(data.dbTransience)
        if (peak > 0f) canvas.drawArc(bounds, -90f + 360f * peak - 2f, 4f, false, paint)
    }

    private companion object {
        const val RANGE_DB = 60f
    }
}
