/*
 * Runs the recording screen: a notes editor, the input control bar, an optional effects panel and
 * a minimap with a seek bar, each wired to LiveData on the view model. Notes background colour
 * changes cross-fade between two stacked background views, and currentBackgroundView records which
 * one is showing. The effects child fragment is added in onCreate, before any view exists. Its
 * observers are attached later in onViewCreated through the effectsFragment field, so that field
 * must be set first. Most observers use viewLifecycleOwner and look views up through requireView()
 * each time they fire.
 */
package com.brirevik.spire.project.ui.record

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.os.Bundle
import android.util.Size
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.GestureDetectorCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.brirevik.spire.R
import com.brirevik.spire.ViewIds
import com.brirevik.spire.common.extensions.addOnTextChanged
import com.brirevik.spire.common.extensions.clearSelection
import com.brirevik.spire.common.extensions.hide
import com.brirevik.spire.common.extensions.hideKeyboard
import com.brirevik.spire.common.extensions.setVisible
import com.brirevik.spire.common.extensions.show
import com.brirevik.spire.common.extensions.showKeyboard
import com.brirevik.spire.common.ui.BaseViewModelFragment
import com.brirevik.spire.common.ui.KeyboardAwareEditText
import com.brirevik.spire.common.utils.ViewAnimations
import com.brirevik.spire.factory.CallbackUnitObserver
import com.brirevik.spire.factory.RecordViewModel
import com.brirevik.spire.project.ui.effects.EffectsFragment
import com.brirevik.spire.project.ui.input.RecordInputControlsView
import com.brirevik.spire.project.ui.playhead.PlayheadView
import com.brirevik.spire.project.ui.playhead.SeekControlView
import com.brirevik.spire.project.ui.soundcheck.SoundcheckFragment
import com.brirevik.spire.project.ui.trackcolorbars.TrackColorBarView
import com.brirevik.spire.remote.MicInput
import kotlinx.coroutines.launch

class RecordFragment : BaseViewModelFragment<RecordViewModel>() {
    override val viewModelClassToken = RecordViewModel::class.java
    /**
     * Set only when effects are enabled and otherwise stays null, so every effects method below
     * does nothing through its ?.let guard.
     */
    private var effectsFragment: EffectsFragment? = null
    /**
     * Names the background view now on screen. It starts at Ping, so the first colour update
     * paints Pong and fades it in.
     */
    private var currentBackgroundView = BackgroundSlot.Ping
    /**
     * Only the latest cross-fade is kept here, so onPause can stop it. An earlier set is replaced,
     * not cancelled.
     */
    private var backgroundAnimation : AnimatorSet? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must run before onViewCreated, because observeEffectsFragment reads the field this sets.
        addEffectsFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_record, container, false)
    }

    override fun onPause() {
        super.onPause()

        // While the focus listener is still attached, clearing focus runs it: the keyboard is
        // hidden, the selection is cleared and the loss of focus reaches the view model.
        requireView().findViewById<KeyboardAwareEditText>(ViewIds.notes_edit_text).clearFocus()
        backgroundAnimation?.cancel()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupNotesBackground()
        configureEditText()
        setupScrollGestures()
        observeNotesShadow()
        bindInputControls()
        observeEffectsFragment()
        observeMinimap()
    }

    private fun setupNotesBackground() {
        // post defers the read until after layout, when the layout's width and height are
        // measured. Both backgrounds get the same size, so swapping them does not change the
        // gradient's extent.
        requireView().findViewById<ConstraintLayout>(ViewIds.record_layout).post{
            val notesGradientSize = Size(requireView().findViewById<ConstraintLayout>(ViewIds.record_layout).width, requireView().findViewById<ConstraintLayout>(ViewIds.record_layout).height)
            requireView().findViewById<NotesBackgroundView>(ViewIds.notes_background_ping).setGradientSize(notesGradientSize)
            requireView().findViewById<NotesBackgroundView>(ViewIds.notes_background_pong).setGradientSize(notesGradientSize)
        }
        // New colours always go to the hidden view, which then fades in over the visible one. For
        // example, with Ping showing, Pong gets the colours, Ping fades 1 to 0 while Pong fades 0
        // to 1, and the slot becomes Pong; the next update reverses this.
        viewModel.notesGradientColors.observe(viewLifecycleOwner, Observer {
            when (currentBackgroundView) {
                BackgroundSlot.Ping -> {
                    requireView().findViewById<NotesBackgroundView>(ViewIds.notes_background_pong).setGradientColors(it)
                    crossFade(requireView().findViewById(ViewIds.notes_background_ping), requireView().findViewById(ViewIds.notes_background_pong))
                    currentBackgroundView = BackgroundSlot.Pong
                }
                BackgroundSlot.Pong -> {
                    requireView().findViewById<NotesBackgroundView>(ViewIds.notes_background_ping).setGradientColors(it)
                    crossFade(requireView().findViewById(ViewIds.notes_background_pong), requireView().findViewById(ViewIds.notes_background_ping))
                    currentBackgroundView = BackgroundSlot.Ping
                }
            }
        })
    }

    /**
     * Both animators run in one set with a shared 400 ms duration, so the outgoing and incoming
     * views change opacity in step.
     */
    private fun crossFade(fadeOutView: View, fadeInView: View) {
        val fadeOut = ObjectAnimator.ofFloat(fadeOutView, View.ALPHA, 1f, 0f)
        val fadeIn = ObjectAnimator.ofFloat(fadeInView, View.ALPHA, 0f, 1f)
        val crossFadeAnimationSet = AnimatorSet()
        crossFadeAnimationSet.duration = 400L
        crossFadeAnimationSet.playTogether(fadeOut, fadeIn)
        crossFadeAnimationSet.start()
        backgroundAnimation = crossFadeAnimationSet
    }

    private fun observeNotesShadow() {
        // GONE rather than INVISIBLE, so the hidden shadow takes no layout space.
        viewModel.notesShadowVisible.observe(viewLifecycleOwner, Observer { visible ->
            requireView().findViewById<View>(ViewIds.notes_bottom_shadow).visibility = if (visible) View.VISIBLE else View.GONE
        })
    }

    private fun configureEditText() {
        val hintText = resources.getString(R.string.notes_edit_text_hint)
        val notesEditText = requireView().findViewById<KeyboardAwareEditText>(ViewIds.notes_edit_text)

        notesEditText.setShowSoftInputOnFocus(true)

        // On gaining focus the cursor shows and the hint is cleared; on losing it the hint
        // returns, the keyboard hides and the selection is cleared. In both cases the view model
        // is told.
        notesEditText.setOnFocusChangeListener{_, hasFocus ->
            notesEditText.setCursorVisible(hasFocus)
            notesEditText.setHint(if (hasFocus) "" else hintText)
            if (!hasFocus) {
                notesEditText.hideKeyboard()
                notesEditText.clearSelection()
            }
            viewModel.onNotesFocusChanged(hasFocus)
        }

        // Every text change is pushed to the view model as it happens.
        notesEditText.addOnTextChanged {
            viewModel.updateNotes(it)
        }

        // A back event from the soft keyboard becomes clearFocus, which then runs the focus
        // listener above.
        notesEditText.setImeBackListener { _, _ ->
            notesEditText.clearFocus()
        }

        // A view model focus state drives the editor: true opens the keyboard, false clears focus.
        // The value is also passed back through setNotesFocused.
        viewModel.notesFocused.observe(viewLifecycleOwner, Observer { focused ->
            viewModel.setNotesFocused(focused)

            if (focused) {
                notesEditText.showKeyboard()
            } else {
                notesEditText.clearFocus()
            }
        })

        // After this fires, focus changes no longer hide the keyboard, restore the hint or reach
        // the view model.
        viewModel.notesLoadedSignal.observe(viewLifecycleOwner, Observer {
            // Detach the focus listener once the notes' project is unloaded
            notesEditText.onFocusChangeListener = null
        })

        // getNotes is called inside a coroutine, and a null result fills the editor with empty
        // text. The EDITABLE buffer keeps the text editable.
        lifecycleScope.launch {
            notesEditText.setText(viewModel.getNotes() ?: "", TextView.BufferType.EDITABLE)
        }

    }

    /**
     * The touch listener below never calls performClick, which the lint check would otherwise
     * flag.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun setupScrollGestures() {
        val gestureListener = object: GestureDetector.SimpleOnGestureListener() {
            // Opens the keyboard on a single tap anywhere in the scroll view and returns false, so
            // the tap is not reported as handled.
            override fun onSingleTapUp(e: MotionEvent?): Boolean {
                val notes = requireView().findViewById<KeyboardAwareEditText>(ViewIds.notes_edit_text)
                notes.showKeyboard()
                return false
            }
        }
        val detector = GestureDetectorCompat(requireContext(), gestureListener)
        
        // The listener returns the detector's result, so events the detector does not consume
        // still reach the ScrollView's own scrolling.
        requireView().findViewById<ScrollView>(ViewIds.notes_scroll_view).setOnTouchListener { _, event ->
            detector.onTouchEvent(event)
        }
    }

    private fun addEffectsFragment() {
        // Uses the same guard as observeEffectsFragment, so the two methods agree on whether the
        // panel exists.
        if (!viewModel.isEffectsEnabled) return

        val effectsFragment = EffectsFragment.newInstance(true)
        val fragmentManager = childFragmentManager
        val transaction = fragmentManager.beginTransaction()
        // The container id belongs to this fragment's layout; the child is placed into it once
        // that view is inflated.
        transaction.add(R.id.record_effects_fragment_container, effectsFragment)
        transaction.commit()
        this.effectsFragment = effectsFragment
    }

    private fun observeEffectsFragment() {
        if (!viewModel.isEffectsEnabled) return

        // Observers are bound and the container is shown only when a child fragment was actually
        // added.
        effectsFragment?.let {
        // The panel's back button only informs the view model; the panel is hidden by the
        // effectsOpen observer below when that value turns false.
        it.backButtonPressed.observe(viewLifecycleOwner, Observer {
        viewModel.onEffectsClosed()
        })
        viewModel.effectsOpen.observe(viewLifecycleOwner, Observer { effectsOpen ->
        if (effectsOpen) {
        showEffects()
        } else {
        hideEffects()
        }
        })
        requireView().findViewById<FrameLayout>(ViewIds.record_effects_fragment_container).visibility = View.VISIBLE
        }
    }

    private fun showEffects() {
        // Requires selectedChainIndex to already hold a value, because the !! throws on null.
        effectsFragment?.let { effectsFragment ->
        effectsFragment.setInitialEffect(viewModel.selectedChainIndex.value!!)

        val animationSet = AnimatorSet()
        val effectsAnimator = effectsFragment.createEnterAnimator()
        val inputControlAnimator = ViewAnimations.createSlideAnimator(requireView().findViewById(ViewIds.notes_input_controls), ViewAnimations.SlideStyle.OUT, ViewAnimations.SlideDirection.LEFT)
        val notesFadeAnimator = ViewAnimations.createFadeAnimator(requireView().findViewById(ViewIds.notes_edit_text), ViewAnimations.FadeStyle.OUT, 100)

        // Three animations start together: the panel enters, the input controls slide out to the
        // left, and the notes fade out over 100 ms.
        animationSet.playTogether(effectsAnimator, inputControlAnimator, notesFadeAnimator)
        animationSet.start()
        }
    }

    private fun hideEffects() {
        effectsFragment?.let { effectsFragment ->
        if (effectsFragment.view?.visibility == View.VISIBLE) {
        val animationSet = AnimatorSet()
        val effectsAnimator = effectsFragment.createExitAnimator()
        val inputControlAnimator = ViewAnimations.createSlideAnimator(requireView().findViewById(ViewIds.notes_input_controls), ViewAnimations.SlideStyle.IN, ViewAnimations.SlideDirection.LEFT)
        // Reverses showEffects: the controls slide back in from the left and the notes fade back
        // in, with one more timing argument than the fade-out.
        val notesFadeAnimator = ViewAnimations.createFadeAnimator(requireView().findViewById(ViewIds.notes_edit_text), ViewAnimations.FadeStyle.IN, 100, 200)

        animationSet.playTogether(effectsAnimator, inputControlAnimator, notesFadeAnimator)
        animationSet.start()
        }
        }
    }

    private fun bindInputControls() {
        // Captured in a local value, so the lambdas inside the with block refer to the fragment's
        // view model by a plain local reference.
        val viewModel = this.viewModel
        with (requireView().findViewById<RecordInputControlsView>(ViewIds.notes_input_controls)) {
            soundcheckButtonPressed.observe(viewLifecycleOwner, CallbackUnitObserver {
                viewModel.onSoundcheckPressed()
            })
            // Each request opens a new soundcheck dialog under the same tag, passing the requested
            // input.
            viewModel.soundcheckRequested.observe(viewLifecycleOwner, Observer { input ->
                SoundcheckFragment.newInstance(input).show(childFragmentManager, "SoundcheckFragment")
            })
            effectsButtonPressed.observe(viewLifecycleOwner, CallbackUnitObserver {
                viewModel.onEffectsPressed()
            })
            inputButtonPressed.observe(viewLifecycleOwner, CallbackUnitObserver {
                viewModel.onInputPressed()
            })
            monitoringButtonPressed.observe(viewLifecycleOwner, CallbackUnitObserver {
                viewModel.onMonitoringPressed()
            })

            viewModel.inputMonitoring.observe(viewLifecycleOwner, Observer { state ->
                setInputMonitoringState(state)
            })

            viewModel.inputMonitoringEnabled.observe(viewLifecycleOwner, Observer { enabled ->
                inputMonitoringEnabled = enabled
            })

            viewModel.buttonsEnabled.observe(viewLifecycleOwner, Observer { enabled ->
                setButtonsEnabled(enabled)
            })

            // Hides the bottom bar and the minimap together whenever input is disabled.
            viewModel.inputDisabled.observe(viewLifecycleOwner, Observer { inputDisabled ->
                requireView().findViewById<FrameLayout>(ViewIds.record_bottom_bar_root).setVisible(!inputDisabled)
                requireView().findViewById<FrameLayout>(ViewIds.record_minimap_container).setVisible(!inputDisabled)
            })

            viewModel.inputTrackColorIndex.observe(viewLifecycleOwner, Observer { idx ->
                requireView().findViewById<RecordInputControlsView>(ViewIds.notes_input_controls).setInputButtonTrackColorIndex(idx)
            })

            // The value is destructured into a source and a stereo flag. Because this when is used
            // as an expression, it must cover every MicInput value, each mapped to one button
            // source.
            viewModel.inputSelection.observe(viewLifecycleOwner, Observer { (src,stereo) ->
                val inputSource = when (src) {
                    MicInput.BUILT_IN_MIC -> RecordInputControlsView.InputSource.SPIRE_MIC
                    MicInput.LINE_ONE -> RecordInputControlsView.InputSource.INPUT1
                    MicInput.LINE_TWO -> RecordInputControlsView.InputSource.INPUT2
                }
                requireView().findViewById<RecordInputControlsView>(ViewIds.notes_input_controls).updateInputSelection(inputSource, stereo)
            })
        }
    }

    private fun observeMinimap() {
        viewModel.minimapVisible.observe(viewLifecycleOwner, Observer {
            // A false value hides the container and changes nothing else.
            if (!it) {
                requireView().findViewById<FrameLayout>(ViewIds.record_minimap_container).hide()
            } else {
                // Only on a change from hidden to visible are the colour bars filled from the
                // current stream values, and the seek setup is run again.
                if (requireView().findViewById<FrameLayout>(ViewIds.record_minimap_container).visibility != View.VISIBLE) {
                    requireView().findViewById<FrameLayout>(ViewIds.record_minimap_container).show()

                    requireView().findViewById<TrackColorBarView>(ViewIds.record_track_color_bars).trackColorBarStates = viewModel.trackColorBars.statesStream.value
                    requireView().findViewById<TrackColorBarView>(ViewIds.record_track_color_bars).timelineModel = viewModel.trackColorBars.playhead.value
                    observeSeekControl()
                }
                // This branch runs only when the value is true, so the bars are always switched on
                // here.
                requireView().findViewById<TrackColorBarView>(ViewIds.record_track_color_bars).shouldShowColorBars = it
            }
        })

        viewModel.timelineModel.observe(viewLifecycleOwner, Observer {
            requireView().findViewById<TrackColorBarView>(ViewIds.record_track_color_bars).timelineModel = it
        })

        viewModel.trackColorBars.statesLiveData.observe(viewLifecycleOwner, Observer {
            requireView().findViewById<TrackColorBarView>(ViewIds.record_track_color_bars).trackColorBarStates = it
        })

        // Seek control is set up once at view creation, independently of the minimap becoming
        // visible.
        observeSeekControl()

        // Observers registered above are dispatched only once the view lifecycle starts, so this
        // hide comes first. A later true from minimapVisible then takes the show branch.
        requireView().findViewById<FrameLayout>(ViewIds.record_minimap_container).setVisible(false)
    }

    private fun observeSeekControl() {
        // Dragging the playhead sends the new position in seconds to the view model.
        requireView().findViewById<SeekControlView>(ViewIds.record_seek_control).setOnPlayheadDragged { seconds -> viewModel.seekToSeconds(seconds) }
        requireView().findViewById<SeekControlView>(ViewIds.record_seek_control).setTimeLabelsVisibility(false)
        requireView().findViewById<SeekControlView>(ViewIds.record_seek_control).setPlayheadHandleShape(PlayheadView.PlayheadHandleShape.PlayheadHandleCircle)
        // Playback updates are dropped while the user drags, so the handle does not jump away from
        // the finger.
        viewModel.playheadSeconds.observe(viewLifecycleOwner, Observer {
            if (!requireView().findViewById<SeekControlView>(ViewIds.record_seek_control).isDragging()) requireView().findViewById<SeekControlView>(ViewIds.record_seek_control).setPlayheadSeconds(it)
        })
        viewModel.timelineModel.observe(viewLifecycleOwner, Observer { model -> requireView().findViewById<SeekControlView>(ViewIds.record_seek_control).setTimelineModel(model) })
        // Only a true signal resets the seek; false is ignored.
        viewModel.resetSeekSignal.observe(viewLifecycleOwner, Observer { reset -> if (reset) requireView().findViewById<SeekControlView>(ViewIds.record_seek_control).resetSeek() })
        viewModel.seekEnabled.observe(viewLifecycleOwner, Observer { enabled -> requireView().findViewById<SeekControlView>(ViewIds.record_seek_control).setSeekEnabled(enabled) })
        requireView().findViewById<SeekControlView>(ViewIds.record_seek_control).setShowBackground(false)
    }

    /**
     * The two stacked notes backgrounds that take turns being visible.
     */
    private enum class BackgroundSlot {
        Ping,
        Pong
    }
}
