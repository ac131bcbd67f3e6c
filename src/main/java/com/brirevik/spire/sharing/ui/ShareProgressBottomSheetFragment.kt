/*
 * Shows the running share's progress in a bottom sheet. The view is inflated from a layout and
 * then bound to the ShareViewModel that the host activity owns. Its shareStatus drives the bar and
 * a percentage label, and the cancel button goes through the view model's back handling.
 */
package com.brirevik.spire.sharing.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.brirevik.spire.R
import com.brirevik.spire.common.ui.BaseViewModelActivity
import com.brirevik.spire.factory.ShareViewModel
import com.brirevik.spire.sharing.state.ShareStatus
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * Shown by SharePresenter while a share runs: the overall progress of the share's steps (ShareStatus.Sharing)
 * of the share screen's view model. Back or the cancel button cancels the share.
 */
class ShareProgressBottomSheetFragment : BottomSheetDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_share_progress, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The host must be a BaseViewModelActivity, or this cast throws; its viewModelFactory
        // builds the view model.
        val activity = requireActivity() as BaseViewModelActivity<*>
        // Scoping the provider to the activity yields the same ShareViewModel instance that the
        // activity's screens use, so this sheet sees their share.
        val viewModel = ViewModelProvider(activity, activity.viewModelFactory)[ShareViewModel::class.java]
        val bar = view.findViewById<ProgressBar>(R.id.share_progress_bar)
        val text = view.findViewById<TextView>(R.id.share_progress_text)
        // Observing with viewLifecycleOwner stops the updates once this sheet's view is destroyed.
        viewModel.shareStatus.observe(viewLifecycleOwner, Observer { status ->
            val progress = ((status as? ShareStatus.Sharing)?.progress ?: 0f) * 100
            // Any status other than Sharing shows 0. For example, a progress of 0.42 becomes 42f,
            // so the bar is set to 42 and the label is formatted with 42.
            bar.progress = progress.toInt()
            text.text = getString(R.string.share_progress_label, progress.toInt())
        })
        // Cancelling takes the same path as the back key: handleBackPress.
        view.findViewById<View>(R.id.share_progress_cancel_button).setOnClickListener { viewModel.handleBackPress() }
    }
}
