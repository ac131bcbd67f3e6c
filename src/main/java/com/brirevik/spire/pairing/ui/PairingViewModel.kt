/*
 * Turns the pairing manager's state stream into six screen states for the pairing UI, and drives
 * two countdown timers. Every manager state arrives through handlePairingState, which either sets
 * a view state directly after stopping both timers, or calls one of the two show methods.
 * showFailurePage starts the 30 s timer, whose end stops the pairing workflow.
 * showVerificationNeeded starts the 15 s timer, whose end stops both timers and retries pairing.
 * Each show method stops the other timer first, so after either call only the timer it started is
 * running.
 */
package com.brirevik.spire.pairing.ui

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.ViewModel
import com.brirevik.spire.common.utils.CountdownTimer
import com.brirevik.spire.common.utils.zerror
import com.brirevik.spire.connection.manager.PairingAndConnectionManager
import com.brirevik.spire.connection.manager.PairingAndConnectionState
import com.brirevik.spire.connection.manager.PairingAndConnectionState.Connecting
import com.brirevik.spire.connection.manager.PairingAndConnectionState.ConnectionLost
import com.brirevik.spire.connection.manager.PairingAndConnectionState.Disconnected
import com.brirevik.spire.connection.manager.PairingAndConnectionState.Error
import com.brirevik.spire.connection.manager.PairingAndConnectionState.Initializing
import com.brirevik.spire.connection.manager.PairingAndConnectionState.Paired
import com.brirevik.spire.connection.manager.PairingAndConnectionState.RegistrationNeeded
import com.brirevik.spire.connection.manager.PairingAndConnectionState.Verified
import com.brirevik.spire.connection.manager.PairingAndConnectionState.WaitingForDevice
import com.brirevik.spire.pairing.ui.PairingViewModel.ViewState.Connected
import com.brirevik.spire.pairing.ui.PairingViewModel.ViewState.Failed
import com.brirevik.spire.pairing.ui.PairingViewModel.ViewState.FailurePage
import com.brirevik.spire.pairing.ui.PairingViewModel.ViewState.Loading
import com.brirevik.spire.pairing.ui.PairingViewModel.ViewState.Registration
import com.brirevik.spire.pairing.ui.PairingViewModel.ViewState.VerificationNeeded
import com.brirevik.spire.remote.RemoteEventListener
import timber.log.Timber
import javax.inject.Inject

class PairingViewModel @Inject constructor(
        private val pairingAndConnectionManager: PairingAndConnectionManager
) : ViewModel(), RemoteEventListener {
    /**
     * MediatorLiveData lets the manager's state be added as a source while callers only see the
     * read-only viewState.
     */
    private val mutableViewState = MediatorLiveData<ViewState>()
    val viewState: LiveData<ViewState> = mutableViewState

    sealed class ViewState {
        object Loading : ViewState()
        object Registration : ViewState()
        object VerificationNeeded : ViewState()
        object FailurePage : ViewState()
        object Connected : ViewState()
        object Failed : ViewState()
    }

    // Stops the pairing workflow if the device is not found in time
    internal val verificationNeededTimeoutTimer = CountdownTimer(
        startTime = 30000L,
        onFinish = { pairingAndConnectionManager.stopPairingWorkflow() }
    )

    // Restarts pairing after the failure page has been shown for a while
    internal val verificationFailurePageTimer = CountdownTimer(
        startTime = 15000L,
        onFinish = { resetPairing() }
    )

    init {
        // Sources of a MediatorLiveData are only observed while viewState has an active observer,
        // so manager states emitted with no observer attached are not handled here.
        mutableViewState.addSource(pairingAndConnectionManager.state) { state -> handlePairingState(state) }
    }

    /**
     * Timers are stopped before retrying so a running 30 s timer cannot fire stopPairingWorkflow
     * against the freshly retried workflow.
     */
    private fun resetPairing() {
        stopTimers()
        pairingAndConnectionManager.retryPairing()
    }

    private fun stopTimers() {
        verificationNeededTimeoutTimer.stop()
        verificationFailurePageTimer.stop()
    }

    override fun onCleared() {
        super.onCleared()
        // Keeps timer callbacks from reaching the manager after this ViewModel is gone.
        stopTimers()
    }

    /**
     * Takes a nullable state; null, like any unlisted state, falls through to zerror.
     */
    internal fun handlePairingState(pairingAndConnectionState: PairingAndConnectionState?) {
        Timber.d("handling pairing and connection state - $pairingAndConnectionState")
        when (pairingAndConnectionState) {
            Initializing, Disconnected -> {
                stopTimers()
                // LiveData.setValue must run on the main thread, which holds here because
                // MediatorLiveData delivers source changes there.
                mutableViewState.setValue(Loading)
            }
            is Error -> {
                stopTimers()
                mutableViewState.setValue(Failed)
            }
            // Shows FailurePage and starts the 30 s countdown, whose end stops the pairing
            // workflow.
            WaitingForDevice -> {
                showFailurePage()
            }
            ConnectionLost -> {
                // Shows VerificationNeeded and starts the 15 s countdown, whose end retries
                // pairing.
                showVerificationNeeded()
            }
            is RegistrationNeeded -> {
                stopTimers()
                mutableViewState.setValue(Registration)
            }
            // Any of these three counts as connected for the UI, and no countdown should outlive
            // it.
            Paired, Verified, Connecting -> {
                stopTimers()
                mutableViewState.setValue(Connected)
            }
            else -> zerror("Unhandled PairingAndConnectionState")
        }
    }

    /**
     * User-triggered retry, taking the same path as the 15 s timer's finish.
     */
    fun restart() {
        resetPairing()
    }

    internal fun showVerificationNeeded() {
        verificationNeededTimeoutTimer.stop()
        verificationFailurePageTimer.start()
        mutableViewState.setValue(VerificationNeeded)
    }

    internal fun showFailurePage() {
        verificationFailurePageTimer.stop()
        verificationNeededTimeoutTimer.start()
        mutableViewState.setValue(FailurePage)
    }
}
