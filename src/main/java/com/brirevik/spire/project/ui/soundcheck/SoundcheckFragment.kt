/*
 * Runs one input's soundcheck as a dialog: first creation starts it through
 * SoundcheckSuspendActions for the channel in the arguments, and the view model's title and
 * subtitle resources fill the texts. Done completes it and, if completion succeeds, opens
 * InstrumentIdFragment; Cancel, back or a tap outside stop it. Each action is a suspend call
 * launched in the fragment's lifecycle scope, and Done and Cancel dismiss the dialog only after
 * their call returns.
 */
package com.brirevik.spire.project.ui.soundcheck

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.brirevik.spire.R
import com.brirevik.spire.ViewIds
import com.brirevik.spire.audio.engine.soundcheck.SoundcheckSuspendActions
import com.brirevik.spire.di.app.factory.SoundcheckViewModel
import dagger.android.support.AndroidSupportInjection
import kotlinx.coroutines.launch
import javax.inject.Inject

/**
 * The soundcheck of one input (the RECORD page's Soundcheck button): the device listens to the
 * input while SoundcheckViewModel's texts guide the user. Done completes it (the device identifies
 * the instrument) and opens the instrument ID (InstrumentIdFragment); Cancel stops it.
 */
class SoundcheckFragment : DialogFragment() {
    @Inject lateinit var viewModelFactory: ViewModelProvider.Factory
    @Inject lateinit var soundcheckActions: SoundcheckSuspendActions
    private lateinit var viewModel: SoundcheckViewModel

    companion object {
        /**
         * The channel travels in the arguments so it is still there when the fragment is
         * recreated.
         */
        fun newInstance(inputChannel: Int) = SoundcheckFragment().apply {
            arguments = Bundle().apply { putInt("inputChannel", inputChannel) }
        }
    }

    override fun onAttach(context: Context) {
        // Injection runs before super.onAttach, and the view model is created right after, so both
        // are set before any view callback uses them.
        AndroidSupportInjection.inject(this)
        super.onAttach(context)
        // The view model is scoped to this fragment, so it outlives a recreated view.
        viewModel = ViewModelProvider(this, viewModelFactory)[SoundcheckViewModel::class.java]
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.soundcheck_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.titleTextResId.observe(viewLifecycleOwner, Observer { view.findViewById<TextView>(ViewIds.soundcheck_title).setText(it) })
        viewModel.subtitleTextResId.observe(viewLifecycleOwner, Observer { view.findViewById<TextView>(ViewIds.soundcheck_subtitle).setText(it) })
        // The soundcheck starts only on first creation and is not started again after recreation;
        // if starting fails, the dialog closes without starting the text timer.
        if (savedInstanceState == null) lifecycleScope.launch {
            if (soundcheckActions.startSoundCheck(requireArguments().getInt("inputChannel"))) viewModel.startTextTimer() else dismiss()
        }
        view.findViewById<Button>(ViewIds.soundcheck_done_button).setOnClickListener {
            lifecycleScope.launch {
                // The instrument ID dialog goes to the parent's fragment manager so it outlives
                // this dialog, which dismisses whether or not completion succeeded.
                if (soundcheckActions.completeSoundcheckProcess()) InstrumentIdFragment().show(parentFragmentManager, "InstrumentIdFragment")
                dismiss()
            }
        }
        view.findViewById<Button>(ViewIds.soundcheck_cancel_button).setOnClickListener {
            lifecycleScope.launch { soundcheckActions.stopSoundcheck(); dismiss() }
        }
    }

    /** Back or a tap outside stops the soundcheck as the cancel button does. */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        lifecycleScope.launch { soundcheckActions.stopSoundcheck() }
    }
}
