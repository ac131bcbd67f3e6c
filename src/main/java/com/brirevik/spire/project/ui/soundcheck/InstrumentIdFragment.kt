/*
 * Shows a dialog that reports per-input instrument identification and lets the user act on each
 * input. The view model drives the dialog through observed streams for progress, dismissal, the
 * list of inputs and a track-icon request, and it receives the user's taps. Each inputs update
 * rebinds two fixed slots from the items whose inputId is 0 and 1. Observers are tied to
 * viewLifecycleOwner, so they stop when the view is destroyed. Refresh is requested only after
 * every observer and listener is in place.
 */
package com.brirevik.spire.project.ui.soundcheck

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders

import com.brirevik.spire.R
import com.brirevik.spire.ViewIds
import com.brirevik.spire.common.extensions.applyTint
import com.brirevik.spire.common.extensions.blurParentIntoImageView
import com.brirevik.spire.common.utils.PressScaleEffect
import com.brirevik.spire.common.utils.zerror
import com.brirevik.spire.di.app.factory.InstrumentIdViewModel
import com.brirevik.spire.project.ui.trackicons.SelectTrackIconFragment
import com.brirevik.spire.project.ui.trackicons.TrackNodeView

import dagger.android.support.AndroidSupportInjection
import com.brirevik.spire.analytics.manager.AnalyticsManager
import javax.inject.Inject

class InstrumentIdFragment : DialogFragment() {
    @Inject lateinit var viewModelFactory: ViewModelProvider.Factory
    @Inject lateinit var analyticsManager: AnalyticsManager
    lateinit var viewModel: InstrumentIdViewModel

    private var selectTrackIconFragment: SelectTrackIconFragment? = null

    override fun onAttach(context: Context) {
        AndroidSupportInjection.inject(this)
        super.onAttach(context)
        viewModel = ViewModelProviders.of(this, viewModelFactory).get(InstrumentIdViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_instrument_id, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The background image view is filled with a blurred copy of what lies behind the dialog.
        val blurredBackground = requireView().findViewById<ImageView>(ViewIds.instrument_id_background_image_view)
        blurParentIntoImageView(this, blurredBackground)

        installButtonTouchListeners()

        viewModel.progress().observe(viewLifecycleOwner, Observer {
            requireView().findViewById<ProgressBar>(ViewIds.instrument_id_progress).progress = it
        })

        viewModel.dismissEvent().observe(viewLifecycleOwner, Observer {
            dismiss()
        })

        // The subtitle and divider are updated before the input-0 check, so they change even when
        // that check fails and no slot is rebound.
        viewModel.inputs().observe(viewLifecycleOwner, Observer { items ->
            val numberItems = items.size
            // Only one or two items are accepted. An empty list or three items goes to zerror and
            // leaves every view as it was.
            if (numberItems !in 1..2) {
                zerror("Track icon list size not 1 or 2")
                return@Observer
            }
            val hasTwoInputs = numberItems != 1

            requireView().findViewById<TextView>(ViewIds.instrument_id_subtitle).text =
                getString(
                    if (hasTwoInputs)
                        R.string.instrument_id_subtitle_multiple_inputs
                    else
                        R.string.instrument_id_subtitle_one_input
                )
            requireView().findViewById<View>(ViewIds.instrument_id_input_divider).isVisible = hasTwoInputs

            // Input 0 must be present. For example, a single item with inputId 1 passes the size
            // check, fails here, and nothing is bound.
            val input1 = items.find { it?.inputId() == 0 } ?: run {
                zerror("Input 1 list item not found")
                return@Observer
            }
            with(requireView()) {
                bindInputState(
                    findViewById(ViewIds.instrument_id_button_1),
                    findViewById(ViewIds.instrument_id_button_1_label),
                    findViewById(ViewIds.instrument_id_add_effects_button_1),
                    findViewById(ViewIds.instrument_id_correction_button_1),
                    input1
                )
                // When no item has inputId 1, null is passed, which hides every view in the second
                // slot.
                bindInputState(
                    findViewById(ViewIds.instrument_id_button_2),
                    findViewById(ViewIds.instrument_id_button_2_label),
                    findViewById(ViewIds.instrument_id_add_effects_button_2),
                    findViewById(ViewIds.instrument_id_correction_button_2),
                    items.find { it?.inputId() == 1 }
                )
            }
        })

        viewModel.trackIconEvent().observe(viewLifecycleOwner, Observer {
            // A new picker is built only when none exists or the previous one is no longer added,
            // so repeated events while a picker is showing are ignored.
            if (selectTrackIconFragment == null || !selectTrackIconFragment!!.isAdded) {
                selectTrackIconFragment = SelectTrackIconFragment().apply {
                    arguments = SelectTrackIconFragment.createArguments(it)
                }
                // Here isAdded refers to this dialog, not the picker. The picker is kept in the
                // field even when it is not shown, and the next event replaces it because it is
                // not added.
                if (!isAdded) {
                    zerror("Parent fragment not added, not showing track icon fragment")
                } else {
                    selectTrackIconFragment?.showNow(parentFragmentManager, "SelectTrackIconFragment")
                }
            }
        })

        requireView().findViewById<Button>(ViewIds.instrument_id_close_button).setOnClickListener { viewModel.onCloseClicked() }

        // Called last, so every observer above is already registered when the view model responds.
        viewModel.refresh()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Binds one input slot. A null item hides all four views and returns early, leaving any
     * listeners from an earlier binding in place.
     */
    private fun bindInputState(
        icon: TrackNodeView,
        label: TextView,
        addEffects: Button,
        resolveMistake: Button,
        item: InstrumentIdViewModel.StateHolder?
    ) {
        icon.isVisible = item != null
        label.isVisible = item != null
        // The effects button needs both a non-null item and hasEffects() returning true.
        addEffects.isVisible = item?.hasEffects() ?: false
        resolveMistake.isVisible = item != null

        if (item == null) {
            return
        }

        icon.background.applyTint(item.backgroundColor())
        icon.trackIcon = item.trackIcon()
        icon.tintColor = item.tintColor()
        icon.isSelected = true
        icon.setOnClickListener {
            viewModel.selectInput(item)
        }

        label.text = item.trackIcon().icon

        addEffects.backgroundTintList = ColorStateList.valueOf(item.buttonColor())
        addEffects.setOnClickListener {
            viewModel.addEffects(item.inputId())
        }
        // The correction button and the icon both call selectInput with the same item.
        resolveMistake.let {
            item.tintColor().run(it::setTextColor)
            it.setOnClickListener { viewModel.selectInput(item) }
        }
    }

    /**
     * Touch listeners are set once per view creation and are separate from the click listeners
     * that bindInputState sets on each update.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun installButtonTouchListeners() {
        requireView().run {
            listOf(
                findViewById<Button>(ViewIds.instrument_id_correction_button_1),
                findViewById(ViewIds.instrument_id_correction_button_2),
                findViewById(ViewIds.instrument_id_add_effects_button_1),
                findViewById(ViewIds.instrument_id_add_effects_button_2)
            )
        }.forEach {
            it.setOnTouchListener(ButtonTouchListener)
        }
    }

    /**
     * This stateless object is shared by all four buttons.
     */
    private object ButtonTouchListener : View.OnTouchListener {
        override fun onTouch(view: View, event: MotionEvent): Boolean {
            // Disabled buttons get no press scale effect.
            if (view.isEnabled) {
                PressScaleEffect.applyPressScale(view, event)
            }
            // Returning false leaves the event unconsumed, so the button's own press and click
            // handling still runs.
            return false
        }
    }
}
