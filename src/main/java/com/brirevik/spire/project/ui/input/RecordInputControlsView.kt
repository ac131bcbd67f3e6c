/*
 * Inflates a row of input-related buttons and turns their clicks into LiveEvent streams, each
 * backed by a private ExposedLiveEvent that this view fires. Callers drive the row's look through
 * the update and set methods: the input name and its visibility, the enabled state of the
 * soundcheck and effects buttons, the input button's track color tint and the monitoring icon.
 * Disabled buttons are dimmed as well as made non-interactive.
 */
package com.brirevik.spire.project.ui.input

import android.content.Context
import android.content.res.ColorStateList
import android.transition.TransitionManager
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.brirevik.spire.R
import com.brirevik.spire.ViewIds
import com.brirevik.spire.common.extensions.fire
import com.brirevik.spire.common.broadcast.ExposedLiveEvent
import com.brirevik.spire.common.broadcast.LiveEvent

/**
 * Controls combining the input selection button with the Soundcheck, Effects, and Monitoring
 * buttons.
 */
class RecordInputControlsView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
  enum class InputSource { SPIRE_MIC, INPUT1, INPUT2 }

  /**
   * Each public event is the same object as the private field before it, exposed under its own
   * declared type.
   */
  private val _soundcheckButtonPressed = ExposedLiveEvent<Unit>()
  val soundcheckButtonPressed: LiveEvent<Unit> = _soundcheckButtonPressed
  private val _effectsButtonPressed = ExposedLiveEvent<Unit>()
  val effectsButtonPressed: LiveEvent<Unit> = _effectsButtonPressed
  private val _inputButtonPressed = ExposedLiveEvent<Unit>()
  val inputButtonPressed: LiveEvent<Unit> = _inputButtonPressed
  private val _monitoringButtonPressed = ExposedLiveEvent<Unit>()
  val monitoringButtonPressed: ExposedLiveEvent<Unit> = _monitoringButtonPressed

  /**
   * Resolved from resources on every access rather than cached.
   */
  private val defaultInputButtonColor: Int
    get() = context.getColor(R.color.colorWhite)

  init {
    // Inflates into this layout, so every findViewById below searches the inflated children.
    inflate(context, R.layout.view_record_input_controls, this)

    findViewById<RecordInputButtonView>(ViewIds.record_input_controls_soundcheck).apply {
      setOnClickListener { _soundcheckButtonPressed.fire() }
    }

    findViewById<RecordInputButtonView>(ViewIds.record_input_controls_effects).apply {
      setOnClickListener { _effectsButtonPressed.fire() }
    }

    findViewById<Button>(ViewIds.record_input_controls_input).apply {
      setOnClickListener { _inputButtonPressed.fire() }
    }

    findViewById<RecordInputButtonView>(ViewIds.record_input_controls_monitoring).apply {
      setOnClickListener { _monitoringButtonPressed.fire() }
    }
  }

  private fun applyEnabledState(view: View, enabled: Boolean) {
    view.isEnabled = enabled
    // Alpha 0.2 marks disabled buttons; enabled ones return to full opacity.
    view.alpha = if (enabled) 1f else 0.2f
  }

  fun updateInputSelection(state: InputSource, visible: Boolean) {
    // Animates the visibility change that follows.
    TransitionManager.beginDelayedTransition(this)
    findViewById<FrameLayout>(ViewIds.record_input_controls_input_root).run {
      visibility = if (visible) View.VISIBLE else View.GONE
    }
    // The text is updated even when hidden, so it is current once the root is shown again.
    findViewById<Button>(ViewIds.record_input_controls_input).apply {
      isClickable = visible
    }.text = resources.getString(
        when (state) {
          InputSource.SPIRE_MIC -> R.string.input_name_spire_mic
          InputSource.INPUT1 -> R.string.input_name_input1
          InputSource.INPUT2 -> R.string.input_name_input2
        }
    )
  }

  fun setButtonsEnabled(enabled: Boolean) {
    // Only soundcheck and effects are toggled here; the monitoring button is enabled or disabled
    // through inputMonitoringEnabled.
    listOf(
        findViewById<RecordInputButtonView>(ViewIds.record_input_controls_soundcheck),
        findViewById<RecordInputButtonView>(ViewIds.record_input_controls_effects)
    ).forEach { view ->
      applyEnabledState(view, enabled)
    }
  }

  fun setInputButtonTrackColorIndex(trackColorIndex: Int?) {
    findViewById<View>(ViewIds.record_input_controls_input_background).run {
      backgroundTintList = ColorStateList.valueOf(
          trackColorIndex?.let {
            context.resources.getIntArray(R.array.track_colors).getOrNull(it)
          } ?: defaultInputButtonColor
      )
    }
  }

  var inputMonitoringEnabled = false
    set(value) {
      // Assigning the property immediately enables or dims the monitoring button.
      field = value
      applyEnabledState(findViewById(ViewIds.record_input_controls_monitoring), value)
    }

  /**
   * Only swaps the icon and leaves the enabled state alone.
   */
  fun setInputMonitoringState(isOn: Boolean) {
    findViewById<RecordInputButtonView>(ViewIds.record_input_controls_monitoring).run {
      findViewById<RecordInputButtonView>(ViewIds.record_input_controls_monitoring).setIconResource(
          if (isOn) R.drawable.ic_monitoring_on else R.drawable.ic_monitoring_off
      )
    }
  }
}
