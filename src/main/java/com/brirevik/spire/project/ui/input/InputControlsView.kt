/*
 * Inflates a layout holding two per-input control views and starts or stops the level meter render
 * loops in both of them together.
 */
package com.brirevik.spire.project.ui.input

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.brirevik.spire.R

class InputControlsView(context: Context, attributeSet: AttributeSet? = null) : ConstraintLayout(context, attributeSet) {
    init {
        View.inflate(context, R.layout.view_input_controls, this)
    }

    /**
     * Looks both children up again on every call instead of caching them.
     */
    private fun getSingleInputControlsViews(): List<SingleInputControlsView> {
        return listOf(
            this.findViewById(R.id.input_0_controls_view),
            this.findViewById(R.id.input_1_controls_view)
        )
    }

    /**
     * Each meter is found by the same id, input_meter, inside its own parent view, so that one id
     * resolves to two different LevelMeterViews.
     */
    fun startMeterRenderLoopJobs() {
        getSingleInputControlsViews().forEach {
            it.findViewById<LevelMeterView>(R.id.input_meter).startMeterRenderLoopJobs()
        }
    }

    fun stopMeterRenderLoopJobs() {
        getSingleInputControlsViews().forEach {
            it.findViewById<LevelMeterView>(R.id.input_meter).stopMeterRenderLoopJobs()
        }
    }
}
