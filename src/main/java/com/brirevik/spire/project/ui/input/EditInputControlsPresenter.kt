/*
 * Keeps two per-input control panels in sync with an InputMeterViewModel. The init block calls
 * bindObservers for indices 0 and 1, which subscribes the model's LiveData streams (colors,
 * labels, input count, gains and per-input levels) to the apply methods. Those methods find each
 * panel through getSingleInputControls and update its slider, label or level meter. User drags on
 * a panel's slider go the other way: they become a 0..1 gain passed to viewModel.setInputGain, and
 * each finished drag is logged. All observers are bound to owner's lifecycle.
 */
package com.brirevik.spire.project.ui.input

import android.content.Context
import android.content.res.ColorStateList
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.brirevik.spire.ViewIds
import com.brirevik.spire.audio.data.LevelMeterData
import com.brirevik.spire.common.utils.checkCondition
import com.brirevik.spire.inputmeter.viewmodel.InputMeterViewModel

/**
 * Responsible for presenting an [EditInputControlsView] with data provided by an [InputMeterViewModel] and passing
 * gain changes back to it.
 */
class EditInputControlsPresenter(context: Context?,
                                 private val viewModel: InputMeterViewModel,
                                 private val inputControlsView: EditInputControlsView,
                                 private val owner: LifecycleOwner) {
  init {
    (0..1).forEach { inputIndex ->
      bindObservers(inputIndex)
    }
  }

  /**
   * Attach LiveData to the state represented by the view
   */
  private fun bindObservers(index: Int) {
    // Observers that do not depend on index are registered on every bindObservers call, so twice
    // from init. Each callback updates all panels from the full list.
    viewModel.inputColorsLive.observe(owner, Observer { colors ->
      applyTrackColors(colors)
    })

    viewModel.inputMeterColorsLive.observe(owner, Observer { colors ->
      applyMeterTints(colors)
    })

    viewModel.inputLabelsLive.observe(owner, Observer { labels ->
      applyInputLabels(labels)
    })

    viewModel.numAvailableInputsLive.observe(owner, Observer { numInputs ->
      applyAvailableInputs(numInputs)
    })

    viewModel.inputMeterUpdatesLive.observe(owner, Observer { inputGains ->
      applyGains(inputGains)
    })

    // Only this stream is per input: getInputMeterLevels(index) feeds the level meter of that one
    // panel.
    viewModel.getInputMeterLevels(index).observe(owner, Observer { meterData ->
      applyLevelMeterData(index, meterData)
    })

    getSingleInputControls(index).findViewById<SeekBar>(ViewIds.input_gain_slider).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
      override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // fromUser filters out progress set by applyGains, so model-driven updates are not sent
        // back as new gains.
        if (seekBar != null && fromUser) {
          // Normalizes the slider position to 0..1, e.g. progress 50 with max 100 gives gain 0.5.
          val gain = progress.toFloat() / seekBar.max
          setInputGain(index, gain)
        }
      }

      override fun onStartTrackingTouch(seekBar: SeekBar?) {}

      override fun onStopTrackingTouch(seekBar: SeekBar?) {
        if (seekBar == null) return
        // Logs once when a drag ends, not on every progress step.
        viewModel.logGainAdjustment()
      }
    })
  }

  private fun getSingleInputControls(index: Int) : SingleInputControlsView {
    checkCondition(index >= 0 && index <= 2, "Input index out of bounds")
    // Any index other than 0 resolves to the second panel.
    return if (index == 0) inputControlsView.findViewById(ViewIds.input_0_controls_view) else inputControlsView.findViewById(ViewIds.input_1_controls_view)
  }

  private fun applyTrackColors(trackColors: List<Int>) {
    // Loops over the list's own length, so a one-entry list leaves the second panel's colors
    // unchanged.
    for (i in 0 until trackColors.size) {
      val color = trackColors[i]
      getSingleInputControls(i).apply {
        val colorList = ColorStateList.valueOf(color)
        findViewById<SeekBar>(ViewIds.input_gain_slider).progressTintList = colorList
        findViewById<SeekBar>(ViewIds.input_gain_slider).thumbTintList = colorList
      }
    }
  }

  private fun setInputGain(index: Int, gain: Float) {
    viewModel.setInputGain(index, gain)
  }

  private fun applyGains(gains: List<Float>) {
    (0..1).forEach { i ->
      getSingleInputControls(i).findViewById<SeekBar>(ViewIds.input_gain_slider).apply {
        // Inverse of onProgressChanged: gain 0.5 with max 100 sets progress 50, and toInt
        // truncates fractions. Reads gains[0] and gains[1], so the list needs at least two
        // entries.
        progress = (gains[i] * max).toInt()
      }
    }
  }

  private fun applyInputLabels(labels: List<String>) {
    for (i in 0 until labels.size) {
      getSingleInputControls(i).findViewById<TextView>(ViewIds.input_label).apply {
        text = labels[i]
      }
    }
  }

  private fun applyLevelMeterData(index: Int, meterData: LevelMeterData) {
    getSingleInputControls(index).findViewById<LevelMeterView>(ViewIds.input_level_meter).apply {
      setLevelMeterData(meterData)
    }

  }

  private fun applyMeterTints(trackColors: List<Int>) {
    for (i in 0 until trackColors.size) {
      getSingleInputControls(i).findViewById<LevelMeterView>(ViewIds.input_level_meter).apply {
        setTintColor(trackColors[i])
      }
    }
  }

  private fun applyAvailableInputs(numInputs: Int) {
    checkCondition(numInputs in 1..2, "Should only have one or two available inputs")
    // Only the second panel is hidden; GONE makes it take no layout space when there is one input.
    getSingleInputControls(1).visibility = if (numInputs == 1) View.GONE else View.VISIBLE
  }
}
