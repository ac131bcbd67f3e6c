/*
 * Shows a bottom-sheet metronome panel whose controls pass their edits to a TempoViewModel created
 * in onAttach, and turns the metronome on once the view is set up and off when the sheet is
 * dismissed. onViewCreated wires the volume slider, the time-signature tabs and the tempo controls
 * in that order, each first reading its current value from the view model. A typed tempo is
 * applied on the keyboard's Done action or its back key, and the tempo field is rewritten from the
 * view model's tempo LiveData. Child views are found lazily through an id-to-view map that
 * onDestroyView empties.
 */
package com.brirevik.spire.project.ui.metronome

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.SeekBar
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.tabs.TabLayout
import com.brirevik.spire.R
import com.brirevik.spire.ViewIds
import com.brirevik.spire.common.extensions.hideKeyboard
import com.brirevik.spire.common.ui.KeyboardAwareEditText
import com.brirevik.spire.di.project.factory.TempoViewModel
import com.brirevik.spire.project.data.metadata.TimeSignature
import com.brirevik.spire.timeline.TimelineDefaults
import dagger.android.support.AndroidSupportInjection
import javax.inject.Inject

class MetronomeFragment: BottomSheetDialogFragment() {
    /**
     * Assigned in onAttach, so any use before attachment throws.
     */
    lateinit var viewModel: TempoViewModel
    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    /**
     * Invoked on dismiss, before the metronome is disabled.
     */
    var onDismissedListener: (() -> Unit)? = null

    // Views are looked up once and cached until the view is destroyed.
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * Each getter goes through findCachedViewById, so using one while there is no view makes the
     * cast of null throw.
     */
    private val tempoValue: KeyboardAwareEditText
        get() = findCachedViewById(ViewIds.tempoValue) as KeyboardAwareEditText
    private val decrementButton: Button
        get() = findCachedViewById(ViewIds.decrementButton) as Button
    private val incrementButton: Button
        get() = findCachedViewById(ViewIds.incrementButton) as Button
    private val metronomeTapReset: Button
        get() = findCachedViewById(ViewIds.metronomeTapReset) as Button
    private val timeSignatureTabs: TabLayout
        get() = findCachedViewById(ViewIds.timeSignatureTabs) as TabLayout
    private val volumeSlider: AppCompatSeekBar
        get() = findCachedViewById(ViewIds.volumeSlider) as AppCompatSeekBar

    /**
     * Stops the sheet from being dismissed while a long press keeps changing the tempo;
     * runOnTouchRelease lets it be dismissed again.
     */
    private fun runNotCancelable(completion: () -> Unit) {
        isCancelable = false
        completion()
    }

    /**
     * Fires on every lift or cancel, even after a plain tap, so the matching stop call also runs
     * when nothing was started.
     */
    private fun runOnTouchRelease(event: MotionEvent, completion: () -> Unit) {
        if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
            completion()
            isCancelable = true
        }
    }

    private fun bindControls() {
        // The back-key callback hands over the field's current text as v.
        tempoValue.setImeBackListener { _, v -> applyTempoString(v) }
        tempoValue.setOnClickListener {
            tempoValue.isCursorVisible = true
            tempoValue.selectAll()
        }
        tempoValue.setOnFocusChangeListener { _, isFocused -> if (!isFocused) tempoValue.isCursorVisible = false }
        // Returning true consumes Done; any other action is left to the default handling.
        tempoValue.setOnEditorActionListener { view, i, _ ->
            if (i == EditorInfo.IME_ACTION_DONE) {
                applyTempoString(view.text.toString())
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }
        val dec = decrementButton
        val inc = incrementButton
        dec.setOnClickListener { viewModel.decrementTempo() }
        inc.setOnClickListener { viewModel.incrementTempo() }
        // The long-click listener returns true so no click follows it, while the touch listeners
        // return false so click and long-click detection still see the events.
        dec.setOnLongClickListener { runNotCancelable{viewModel.startDecrementing()}; return@setOnLongClickListener true }
        dec.setOnTouchListener { _, motionEvent -> runOnTouchRelease(motionEvent) { viewModel.stopDecrementing() }; return@setOnTouchListener false }
        inc.setOnLongClickListener { runNotCancelable{viewModel.startIncrementing()}; return@setOnLongClickListener true }
        inc.setOnTouchListener { _, motionEvent -> runOnTouchRelease(motionEvent) { viewModel.stopIncrementing() }; return@setOnTouchListener false }
        metronomeTapReset.setOnClickListener { viewModel.resetTapTempo() }
        // Tied to viewLifecycleOwner so it stops with the view; every tempo change replaces
        // whatever text is in the field.
        viewModel.tempo.observe(viewLifecycleOwner, Observer { tempoValue.setText(it.toString()) })
    }

    private fun setupTimeSignatureTabs() {
        // Tabs are selected here before the listener is added below, so the initial selection does
        // not call setTimeSignature.
        for (t in TimelineDefaults.timeSignatures) {
            val tab = timeSignatureTabs.newTab()
            tab.text = getString(R.string.metronome_tab_time, t.numerator, t.denominator)
            tab.tag = t
            timeSignatureTabs.addTab(tab)

            if (viewModel.isCurrentTimeSignature(t))
                tab.select()
        }

        timeSignatureTabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {}
            override fun onTabUnselected(tab: TabLayout.Tab?) {}
            override fun onTabSelected(tab: TabLayout.Tab?) {
                (tab?.tag as? TimeSignature)?.apply {  viewModel.setTimeSignature(this) }
            }
        })
    }


    private fun setupTempoSlider() {
        // volumePercentage must already hold a value or the !! throws; setting progress before the
        // listener exists avoids echoing it back.
        volumeSlider.setProgress(viewModel.volumePercentage.value!!, false)
        volumeSlider.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // fromUser is not checked, so every progress change reaches the view model.
            override fun onProgressChanged(seek: SeekBar?, progress: Int, fromUser: Boolean) = viewModel.setVolumePercentage(progress)
            override fun onStartTrackingTouch(seek: SeekBar?) {}
            override fun onStopTrackingTouch(seek: SeekBar?) {}
        })
    }

    /**
     * Shared by the Done action and the back key, so both paths store the tempo and close the
     * keyboard the same way.
     */
    private fun applyTempoString(tempoString: String) {
        viewModel.setTempoFromString(tempoString)
        tempoValue.apply {
            hideKeyboard()
            isCursorVisible = false
        }
    }

    override fun onAttach(context: Context) {
        // Injection runs before the view model is built below, because the factory it needs is
        // only set by this call.
        AndroidSupportInjection.inject(this)
        super.onAttach(context)

        viewModel = ViewModelProviders.of(this, viewModelFactory)[TempoViewModel::class.java]
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_metronome, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearFindViewByIdCache()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupTempoSlider()
        setupTimeSignatureTabs()
        bindControls()

        // Runs after all controls are wired, so the metronome starts with the values the controls
        // show.
        viewModel.setMetronomeEnabled(true)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)

        onDismissedListener?.invoke()

        viewModel.setMetronomeEnabled(false)
    }

    fun clearFindViewByIdCache() {
        viewCache?.clear()
    }

    fun findCachedViewById(id: Int): View? {
        // The map is created on first use.
        val cache = viewCache ?: HashMap<Int, View?>().also { viewCache = it }
        var view = cache[id]
        // A null entry is looked up again, so an id that is not in the layout is searched on every
        // access.
        if (view == null) {
            // Without a view nothing is cached and null is returned.
            val root = getView() ?: return null
            view = root.findViewById(id)
            cache[id] = view
        }
        return view
    }
}
