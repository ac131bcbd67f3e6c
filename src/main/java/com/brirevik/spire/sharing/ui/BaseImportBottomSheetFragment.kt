/*
 * A shared bottom sheet for the progress of imports and downloads. Subclasses supply the label and
 * a ProgressCancellable, and this class inflates the layout, shows the label, and binds the
 * progress bar and cancel button.
 */
package com.brirevik.spire.sharing.ui

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import com.brirevik.spire.R
import com.brirevik.spire.export.di.ProgressCancellable
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import dagger.android.support.AndroidSupportInjection

/**
 * A sheet showing the progress of an import or download ([viewModel]) under [labelText], with a
 * button that cancels it. Whoever shows the sheet dismisses it when the work ends.
 */
abstract class BaseImportBottomSheetFragment : BottomSheetDialogFragment() {

    abstract val labelText: String

    abstract val viewModel: ProgressCancellable

    override fun onAttach(context: Context) {
        // Injection runs on the concrete subclass, so its injected members are set before
        // onViewCreated reads viewModel.
        AndroidSupportInjection.inject(this)
        super.onAttach(context)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_import_progress, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.import_label).text = labelText
        val progressBar = view.findViewById<ProgressBar>(R.id.import_progress)
        // Progress is a fraction scaled to the bar's 0 to 100 range: 0.42 becomes 42, and null
        // becomes 0.
        viewModel.progress.observe(viewLifecycleOwner) { progressBar.progress = ((it ?: 0f) * 100).toInt() }
        view.findViewById<View>(R.id.import_cancel_button).setOnClickListener {
            viewModel.cancel()
            // Dismisses even after the state has been saved, where a plain dismiss would throw.
            dismissAllowingStateLoss()
        }
    }
}
