/*
 * The activity collects a first name and an e-mail address and registers the device the store last
 * connected and paired. It does this through the injected RegistrationController, which reads the
 * form back through spireDevice, since the activity is its RegistrationDelegate. The controller's
 * state LiveData drives render, which splits into internet-connection states and registration
 * states. Each branch either shows a status with a spinner and a locked form, or shows no spinner
 * and leaves the form usable. The lifecycle callbacks keep the controller in step with the screen:
 * onResume calls resumeIfPending, onStop calls resetForResume only when the screen is not
 * finishing, and onDestroy clears and dismisses only when finishing.
 */
package com.brirevik.spire.registration.ui

import android.os.Bundle
import android.util.Patterns
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.brirevik.spire.R
import com.brirevik.spire.devicesettings.DebugSettings
import com.brirevik.spire.network.connection.InternetConnectionProcessManager
import com.brirevik.spire.o.cache.RegistrationManager
import com.brirevik.spire.registration.RegistrationController
import com.brirevik.spire.registration.RegistrationController.RegistrationControllerState
import com.brirevik.spire.registration.RegistrationDelegate
import com.brirevik.spire.remote.data.SpireDeviceInformation
import com.brirevik.spire.remote.devices.SpireDeviceStore
import dagger.android.AndroidInjection
import timber.log.Timber
import java.lang.ref.WeakReference
import javax.inject.Inject

/**
 * Asks for the user's name and e-mail and registers the connected Spire device through the
 * [RegistrationController], which first makes sure the phone is on the internet. Started by
 * ConnectActivity when the connected device is not registered yet; a successful registration
 * finishes the screen, and the pairing flow (which follows the registration state) moves on.
 */
class RegistrationActivity : AppCompatActivity(), RegistrationDelegate {

    @Inject
    lateinit var debugSettings: DebugSettings

    @Inject
    lateinit var deviceStore: SpireDeviceStore

    @Inject
    lateinit var registrationController: RegistrationController

    /**
     * These views are bound in onCreate after setContentView. spireDevice, render and
     * setFormEnabled all read them, so none of these may run before onCreate binds them.
     */
    private lateinit var firstNameField: EditText
    private lateinit var emailField: EditText
    private lateinit var allowNotificationsBox: CheckBox
    private lateinit var statusText: TextView
    private lateinit var progress: ProgressBar
    private lateinit var registerButton: Button

    /**
     * Built from the form each time the controller asks for it.
     */
    override val spireDevice: RegistrationManager.RegistrationInformation
        get() = RegistrationManager.RegistrationInformation(
            firstNameField.text.toString().trim(),
            emailField.text.toString().trim(),
            deviceInformation?.serialNumber ?: "",
            allowNotificationsBox.isChecked
        )

    /**
     * This is read from the store on every access, so it may change between calls. A null value
     * gives spireDevice an empty serial number and skips the device label in onCreate.
     */
    override val deviceInformation: SpireDeviceInformation?
        get() = deviceStore.lastConnectedPairedSpireDevice

    override fun onCreate(savedInstanceState: Bundle?) {
        Timber.d("RegistrationActivity onCreate")
        // Injection runs before super.onCreate and before any use of the @Inject fields below.
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_registration)

        firstNameField = findViewById(R.id.registration_first_name)
        emailField = findViewById(R.id.registration_email)
        allowNotificationsBox = findViewById(R.id.registration_allow_notifications)
        statusText = findViewById(R.id.registration_status)
        progress = findViewById(R.id.registration_progress)
        registerButton = findViewById(R.id.registration_register)

        // When there is no device or no serial number, the device label keeps the text from its
        // layout.
        deviceInformation?.serialNumber?.let {
            findViewById<TextView>(R.id.registration_device).text = getString(R.string.registration_device, it)
        }

        // The controller gets only a weak reference, so its hold on the delegate does not by
        // itself keep a destroyed activity in memory.
        registrationController.setDelegate(WeakReference(this))
        // With this activity as lifecycle owner, states arrive only while it is started, and the
        // latest value is delivered again when it restarts, so a returning screen redraws itself.
        registrationController.getState().observe(this) { state -> render(state) }

        registerButton.setOnClickListener { onRegisterClicked() }
    }

    override fun onResume() {
        super.onResume()
        registrationController.resumeIfPending()
    }

    override fun onStop() {
        super.onStop()
        // Leaving the screen part-way pauses the process; it resumes when the screen comes back.
        if (!isFinishing) {
            registrationController.resetForResume()
        }
    }

    override fun onDestroy() {
        // A destroy that is not finishing, such as a configuration change, leaves the controller
        // untouched; the new instance sets itself as delegate in its own onCreate.
        if (isFinishing) {
            registrationController.clearResumeFlag()
            registrationController.onDismiss()
        }
        super.onDestroy()
    }

    private fun onRegisterClicked() {
        val information = spireDevice
        when {
            // The name is checked before the e-mail, so only one message shows. A name of "  Ana "
            // is trimmed to "Ana", while a name of only spaces trims to empty and is rejected.
            information.firstName.isEmpty() -> showStatus(getString(R.string.registration_invalid_name), false)
            !Patterns.EMAIL_ADDRESS.matcher(information.email).matches() ->
                showStatus(getString(R.string.registration_invalid_email), false)
            else -> {
                Timber.d("Registering ${information.serialNumber}")
                // Connects to the internet if needed, then registers.
                registrationController.onScanTimeout()
            }
        }
    }

    private fun render(state: RegistrationControllerState?) {
        Timber.d("Registration state - $state")
        when (state) {
            // null, meaning no state has been posted yet, is handled like IdleState.
            null, RegistrationControllerState.IdleState -> {
                progress.visibility = View.GONE
                setFormEnabled(true)
            }
            is RegistrationControllerState.InternetConnectionState -> renderConnection(state.state)
            is RegistrationControllerState.RegistrationState -> renderRegistration(state.state)
        }
    }

    private fun renderConnection(state: InternetConnectionProcessManager.State) {
        when (state) {
            is InternetConnectionProcessManager.State.NeedNetworkPassword,
            is InternetConnectionProcessManager.State.ErrorAuthenticating ->
                showStatus(getString(R.string.registration_need_password), false)
            is InternetConnectionProcessManager.State.LocationServicesNeeded ->
                showStatus(getString(R.string.registration_location_needed), false)
            InternetConnectionProcessManager.State.LocationServicesChecking ->
                showStatus(getString(R.string.registration_connecting), true)
            else -> {
                if (state.isActive()) {
                    // The connection process ended without a connection.
                    showStatus(getString(R.string.registration_no_internet), false)
                } else {
                    showStatus(getString(R.string.registration_connecting), true)
                }
            }
        }
    }

    private fun renderRegistration(state: RegistrationManager.State) {
        when (state) {
            RegistrationManager.State.Idle -> {
                progress.visibility = View.GONE
                setFormEnabled(true)
            }
            RegistrationManager.State.Registering -> showStatus(getString(R.string.registration_registering), true)
            RegistrationManager.State.Succeeded -> {
                Timber.d("Registration succeeded")
                // Finishing leads to onDestroy with isFinishing true, which clears the resume flag
                // and calls onDismiss.
                finish()
            }
            is RegistrationManager.State.Failed -> {
                val error = state.error
                // A ServerError with an empty errorMessage, or any other error, falls back to the
                // generic failure text.
                val message = if (error is RegistrationManager.RegistrationError.ServerError && error.errorMessage.isNotEmpty()) {
                    getString(R.string.registration_failed_with_message, error.errorMessage)
                } else {
                    getString(R.string.registration_failed)
                }
                showStatus(message, false)
            }
        }
    }

    /**
     * While working, the progress shows and the form can't be changed.
     */
    private fun showStatus(message: String, working: Boolean) {
        statusText.text = message
        statusText.visibility = View.VISIBLE
        progress.visibility = if (working) View.VISIBLE else View.GONE
        // With working false, which every error case passes, the spinner hides and the form is
        // enabled again, so the user can correct it and retry.
        setFormEnabled(!working)
    }

    private fun setFormEnabled(enabled: Boolean) {
        firstNameField.isEnabled = enabled
        emailField.isEnabled = enabled
        allowNotificationsBox.isEnabled = enabled
        registerButton.isEnabled = enabled
    }
}
