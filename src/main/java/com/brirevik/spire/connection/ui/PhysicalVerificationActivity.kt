package com.brirevik.spire.connection.ui

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.Observer
import com.brirevik.spire.R
import com.brirevik.spire.common.ui.BaseViewModelActivity
import com.brirevik.spire.pairing.ui.PairingViewModel
import com.brirevik.spire.pairing.ui.PairingViewModel.ViewState
import timber.log.Timber

/**
 * Opened by ConnectActivity while the device waits for its button to be pressed (physical
 * verification). PairingViewModel follows the pairing states: the waiting page (FailurePage,
 * whose timer stops the workflow when nothing is pressed in time), the page after a failed
 * verification (VerificationNeeded, whose timer retries pairing, or the user does with the
 * button), and the end states, which close this screen so ConnectActivity goes on from there.
 */
class PhysicalVerificationActivity : BaseViewModelActivity<PairingViewModel>() {

    override val viewModelClassToken = PairingViewModel::class.java

    private val title by lazy { findViewById<TextView>(R.id.physical_verification_title) }
    private val message by lazy { findViewById<TextView>(R.id.physical_verification_message) }
    private val progress by lazy { findViewById<ProgressBar>(R.id.physical_verification_progress) }
    private val retryButton by lazy { findViewById<Button>(R.id.physical_verification_button) }

    override fun onCreate(savedInstanceState: Bundle?) {
        Timber.d("PhysicalVerificationActivity onCreate")
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_physical_verification)
        retryButton.setOnClickListener { viewModel.restart() }
    }

    override fun observeViewModel() {
        viewModel.viewState.observe(this, Observer { state -> render(state) })
    }

    private fun render(state: ViewState?) {
        Timber.d("Physical verification view state - $state")
        when (state) {
            null -> Unit
            ViewState.Loading -> {
                progress.visibility = View.VISIBLE
                retryButton.visibility = View.GONE
            }
            ViewState.FailurePage -> {
                title.setText(R.string.physical_verification_title)
                message.setText(R.string.physical_verification_message)
                progress.visibility = View.VISIBLE
                retryButton.visibility = View.GONE
            }
            ViewState.VerificationNeeded -> {
                title.setText(R.string.physical_verification_failed)
                message.setText(R.string.physical_verification_message)
                progress.visibility = View.GONE
                retryButton.visibility = View.VISIBLE
            }
            ViewState.Registration,
            ViewState.Connected,
            ViewState.Failed -> finish()
        }
    }
}
