/*
 * Runs one product registration at a time as a small state machine held in a BehaviorValue and
 * exposed as LiveData on the main thread. register moves Idle to Registering, sends the request on
 * a coroutine and ends in Succeeded or Failed, while reserved e-mail addresses go straight to
 * Succeeded. After either outcome a caller must call cancel to return to Idle before register
 * accepts another attempt, and cancel is refused while a request is in flight.
 */
package com.brirevik.spire.o.cache

import androidx.lifecycle.LiveData
import androidx.lifecycle.toLiveData
import com.brirevik.spire.analytics.manager.AnalyticsManager
import com.brirevik.spire.common.utils.SupportEmailHelper
import com.brirevik.spire.common.utils.zerror
import com.brirevik.spire.registration.api.RegistrationApi
import com.brirevik.spire.registration.data.RegistrationRequestMetadata
import com.brirevik.spire.registration.data.RegistrationResponseMetadata
import com.brirevik.spire.h.rx.BehaviorValue
import com.brirevik.spire.h.rx.ReadableValue
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import timber.log.Timber
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class RegistrationManager @Inject constructor(
    private val registrationService: RegistrationApi,
    private val analyticsManager: AnalyticsManager
) {
    private val mutableState = BehaviorValue<State>(State.Idle)

    private val stateProperty: ReadableValue<State> = mutableState
    /**
     * observeOn moves each state change to the main thread, so values set from the coroutine's
     * thread reach observers there.
     */
    val state: LiveData<State> =
        stateProperty.stream.observeOn(AndroidSchedulers.mainThread()).toLiveData()

    fun register(registrationInformation: RegistrationInformation) {
        // Succeeded and Failed are rejected too, not only Registering, so a finished attempt has
        // to be reset through cancel first.
        if (mutableState.value !is State.Idle) {
            zerror("We can only register when we're ready Sam!")
            return
        }

        // Reserved e-mail addresses skip the server and count as registered.
        if (SupportEmailHelper.isReservedEmail(registrationInformation.email)) {
            Timber.d("Found registration bypass email - " + registrationInformation.email)
            mutableState.setValue(State.Succeeded)
            return
        }

        mutableState.setValue(State.Registering)
            val request = RegistrationRequestMetadata(
                "YOUR_PRODUCT_ID",
                registrationInformation.firstName,
                registrationInformation.email,
                registrationInformation.serialNumber,
                registrationInformation.allowNotifications
            )
        // The serial number goes to analytics before the request is sent, so it is recorded even
        // when registration later fails.
        analyticsManager.setHardwareSerialNumber(registrationInformation.serialNumber)

        GlobalScope.launch {
            Timber.d("sending Gamut registration info - $registrationInformation")
            try {
                val response = registrationService.register(request).await()
                Timber.d("got a response from the server")
                mutableState.setValue(State.fromResponse(response))
            } catch (e: Throwable) {
                Timber.e(e, "Failed getting a response from the server")
                mutableState.setValue(
                    State.Failed(RegistrationError.UnknownError)
                )
            }
        }
    }

    fun cancel() {
        if (mutableState.value is State.Registering) {
            zerror("We're not cancelling a request dude. Get over it!")
            return
        }

        mutableState.setValue(State.Idle)
    }

    sealed class State {
        companion object {
            /**
             * For example, success false with a null errorMessage gives Failed(ServerError("")),
             * so the message in a ServerError is never null.
             */
            fun fromResponse(response: RegistrationResponseMetadata): State {
                if (response.success) {
                    return Succeeded
                }
                val errorMessage = response.errorMessage
                val message = errorMessage ?: ""
                return Failed(RegistrationError.ServerError(message))
            }
        }

        object Idle : State()
        object Registering : State()
        object Succeeded : State()
        data class Failed(val error: RegistrationError) : State()
    }

    sealed class RegistrationError {
        object UnknownError : RegistrationError()
        data class ServerError(val errorMessage: String) : RegistrationError()
    }

    data class RegistrationInformation(
        val firstName: String,
        val email: String,
        val serialNumber: String,
        val allowNotifications: Boolean
    )
}
