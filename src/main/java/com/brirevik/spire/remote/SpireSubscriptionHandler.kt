/*
 * Receives messages pushed by the remote device through the SubscriberListener callbacks, parses
 * their JSON bodies with Moshi and fans the results out to registered RemoteEventListener
 * observers. onMessage drops ignored topics first, then handles firmware update results in every
 * connection state. While the connection is LimitedByApiMismatch it drops everything else;
 * otherwise it routes by header to a parser or a bodyless event. Every delivery goes through
 * dispatchToObservers, which moves to the UI coroutine context, snapshots the observer list under
 * the shared lock, calls each observer, then emits a tick on updates.
 */
package com.brirevik.spire.remote

import androidx.lifecycle.LiveData
import com.brirevik.spire.common.extensions.fromJsonSafely
import com.brirevik.spire.common.utils.zerror
import com.brirevik.spire.h.coroutine.ContextProvider
import com.brirevik.spire.remote.data.BatteryStatusMessage
import com.brirevik.spire.remote.data.HardwareStatusUpdateMessage
import com.brirevik.spire.remote.data.StateUpdateResponse
import com.brirevik.spire.remote.data.analytics.AnalyticsMessage
import com.brirevik.spire.remote.data.diagnostics.DiagnosticsReadyForTransferMessage
import com.brirevik.spire.remote.data.firmware.FirmwareUpdateResultsMessage
import com.brirevik.spire.remote.data.project.BounceCompletedMessage
import com.brirevik.spire.remote.data.project.BounceProgressMessage
import com.brirevik.spire.remote.data.project.RenderWaveformDataFinishedMessage
import com.brirevik.spire.remote.data.project.RenderWaveformDataProgressMessage
import com.brirevik.spire.remote.nativewrapper.SubscriberType
import com.squareup.moshi.Moshi
import io.reactivex.Flowable
import io.reactivex.processors.PublishProcessor
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Centralises SUBSCRIBE subscriptions for Spire
 */
class SpireSubscriptionHandler(
    private val moshi: Moshi,
    private val spireRemoteConnectionState: LiveData<ConnectionState>,
    private val coroutineContextProvider: ContextProvider
) : SubscriberType.SubscriberListener {

    /**
     * Signals that a dispatch finished. A PublishProcessor holds no value, so subscribers only see
     * ticks that happen after they subscribe.
     */
    private val updatesProcessor = PublishProcessor.create<Unit>()

    /**
     * Guards observers; addObserver, removeObserver and the snapshot in dispatchToObservers all
     * synchronize on it.
     */
    private val lock = Object()
    /**
     * An ArrayList allows duplicates, so adding the same listener twice makes it receive each
     * event twice, and remove takes out only one occurrence.
     */
    private val observers = ArrayList<RemoteEventListener>()

    /**
     * Exposed as Flowable so callers cannot push into the processor; it emits one Unit per
     * dispatch, after every observer has been called.
     */
    val updates: Flowable<Unit> = updatesProcessor

    /**
     * Callers return immediately; the action runs later in a coroutine on uiContext, so events
     * arrive asynchronously and are not bound to any lifecycle of this handler.
     */
    private fun dispatchToObservers(action: (RemoteEventListener) -> Unit) {
        GlobalScope.launch(coroutineContextProvider.uiContext) {
            // Copying under the lock lets a callback add or remove listeners without changing the
            // list being iterated, and it keeps the lock from being held while observer code runs.
            // An observer added after the copy misses this event.
            val copiedObservers = synchronized(lock) { observers.toList() }
            copiedObservers.forEach { action(it) }
            // Ticks only after all observers ran; if an action throws, the remaining observers and
            // this tick are skipped.
            updatesProcessor.onNext(Unit)
        }
    }

    /**
     * Meter samples bypass the topic filter and connection-state check in onMessage, so every call
     * is forwarded.
     */
    override fun onInputMeterLevel(input: Float, clipping: Int, dropped: Int, toneInput: Boolean) {
        dispatchToObservers {
            it.onWaveformSample(
                input,
                clipping,
                dropped,
                toneInput
            )
        }
    }

    /**
     * The header is the topic string and the body is the raw JSON payload or null. Each parsing
     * branch logs through zerror and returns when the body is null or parsing fails, so observers
     * never receive a null message.
     */
    override fun onMessage(header: String, body: String?) {
        // Ignored topics return before the verbose log, so they leave no trace at all.
        if (ignoredTopics.contains(header)) {
            return
        }
        Timber.v("Received message $header with body $body")
        // This runs before the connection-state check so firmware results still arrive when the
        // connection is limited. The explicit return keeps the header from reaching the second
        // when block.
        when (header) {
            "/firmware/updateResults" -> {
                Timber.d("Handling ${header} for project")
                if (body == null) {
                    zerror("Received $header message with no body")
                    return
                }
                // fromJsonSafely yields null on a parse failure, which the check below turns into
                // a logged error instead of a dispatch.
                val parsedMessage = moshi.adapter(FirmwareUpdateResultsMessage::class.java).fromJsonSafely(body)
                if (parsedMessage == null) {
                    zerror("Unable to parse $header")
                    return
                }
                Timber.d("notifying observers")
                dispatchToObservers { it.onFirmwareUpdateResults(parsedMessage) }
                return
            }
        }
        // Only firmware update results are handled while the connection is limited by an API mismatch
        if (spireRemoteConnectionState.value is ConnectionState.LimitedByApiMismatch) {
            // The LiveData value is read at call time; a value not yet set is not
            // LimitedByApiMismatch, so messages pass through.
            return
        }
        // Headers matching no branch, including unknown ones, are dropped after the verbose log.
        // The simpleEventTopics check comes first, so a header in that array is never compared
        // with the later strings.
        when (header) {
            in simpleEventTopics -> dispatchSimpleEvent(header)
            "/diagnostics/readyForTransfer" -> {
                Timber.d("Handling ${header} for project")
                if (body == null) {
                    zerror("Received $header message with no body")
                    return
                }
                val parsedMessage = moshi.adapter(DiagnosticsReadyForTransferMessage::class.java).fromJsonSafely(body)
                if (parsedMessage == null) {
                    zerror("Unable to parse $header")
                    return
                }
                Timber.d("notifying observers")
                dispatchToObservers { it.onDiagnosticsReady(parsedMessage) }
            }
            "/hardware/batteryStatus" -> {
                Timber.d("Handling ${header} for project")
                if (body == null) {
                    zerror("Received $header message with no body")
                    return
                }
                val parsedMessage = moshi.adapter(BatteryStatusMessage::class.java).fromJsonSafely(body)
                if (parsedMessage == null) {
                    zerror("Unable to parse $header")
                    return
                }
                Timber.d("notifying observers")
                dispatchToObservers { it.onBatteryStatus(parsedMessage) }
            }
            "/stateUpdate" -> {
                if (body == null) {
                    zerror("Received state update with no body")
                    return
                }
                val parsedStateUpdateResponse = moshi.adapter(StateUpdateResponse::class.java).fromJsonSafely(body)
                if (parsedStateUpdateResponse == null) {
                    zerror("State update was malformed")
                    return
                }
                // State updates use the public dispatchStateUpdate, the same path an outside
                // caller can use to push a StateUpdateResponse.
                dispatchStateUpdate(parsedStateUpdateResponse)
            }
            "/currentProject/bounceCompleted" -> {
                Timber.d("Handling ${header} for project")
                if (body == null) {
                    zerror("Received $header message with no body")
                    return
                }
                val parsedMessage = moshi.adapter(BounceCompletedMessage::class.java).fromJsonSafely(body)
                if (parsedMessage == null) {
                    zerror("Unable to parse $header")
                    return
                }
                Timber.d("notifying observers")
                dispatchToObservers { it.onBounceCompleted(parsedMessage) }
            }
            "/analytics/events" -> {
                Timber.d("Handling ${header} for project")
                if (body == null) {
                    zerror("Received $header message with no body")
                    return
                }
                val parsedMessage = moshi.adapter(AnalyticsMessage::class.java).fromJsonSafely(body)
                if (parsedMessage == null) {
                    zerror("Unable to parse $header")
                    return
                }
                Timber.d("notifying observers")
                dispatchToObservers { it.onAnalytics(parsedMessage) }
            }
            "/hardware/status" -> {
                Timber.d("Handling ${header} for project")
                if (body == null) {
                    zerror("Received $header message with no body")
                    return
                }
                val parsedMessage = moshi.adapter(HardwareStatusUpdateMessage::class.java).fromJsonSafely(body)
                if (parsedMessage == null) {
                    zerror("Unable to parse $header")
                    return
                }
                Timber.d("notifying observers")
                dispatchToObservers { it.onHardwareStatusUpdate(parsedMessage) }
            }
            "/project/updated" -> handleProjectUpdated(body)
            "/project/renderWaveformDataProgress" -> {
                Timber.d("Handling ${header} for project")
                if (body == null) {
                    zerror("Received $header message with no body")
                    return
                }
                val parsedMessage = moshi.adapter(RenderWaveformDataProgressMessage::class.java).fromJsonSafely(body)
                if (parsedMessage == null) {
                    zerror("Unable to parse $header")
                    return
                }
                Timber.d("notifying observers")
                dispatchToObservers { it.onWaveformRenderProgress(parsedMessage) }
            }
            "/debugNotification" -> {
                if (body == null) {
                    zerror("Received $header message with no body")
                    return
                }
                // Debug notifications pass the raw body string to observers without parsing.
                dispatchToObservers { it.onMessage(body) }
            }
            "/currentProject/bounceProgress" -> {
                Timber.d("Handling ${header} for project")
                if (body == null) {
                    zerror("Received $header message with no body")
                    return
                }
                val parsedMessage = moshi.adapter(BounceProgressMessage::class.java).fromJsonSafely(body)
                if (parsedMessage == null) {
                    zerror("Unable to parse $header")
                    return
                }
                Timber.d("notifying observers")
                dispatchToObservers { it.onBounceProgress(parsedMessage) }
            }
            "/project/renderWaveformDataFinished" -> {
                Timber.d("Handling ${header} for project")
                if (body == null) {
                    zerror("Received $header message with no body")
                    return
                }
                val parsedMessage = moshi.adapter(RenderWaveformDataFinishedMessage::class.java).fromJsonSafely(body)
                if (parsedMessage == null) {
                    zerror("Unable to parse $header")
                    return
                }
                Timber.d("notifying observers")
                dispatchToObservers { it.onWaveformRenderFinished(parsedMessage) }
            }
        }
    }

    /**
     * The whole body of a project updated message is taken as the project id, with no JSON
     * parsing. For example, a body of abc reaches observers as onIdReceived("abc").
     */
    private fun handleProjectUpdated(projectId: String?) {
        Timber.d("Handling project updated message for project with id $projectId")
        if (projectId == null) {
            zerror("ProjectId in project updated message was null")
            return
        }
        dispatchToObservers { it.onIdReceived(projectId) }
    }

    /**
     * Takes a topic already matched against simpleEventTopics; these events carry no payload, so
     * the header alone selects the observer callback.
     */
    private fun dispatchSimpleEvent(topic: String) {
        when (topic) {
            "/audio/clipRecordCanceled" -> {
                dispatchToObservers { it.onReset() }
            }
            "/audio/soundCheckCanceled" -> {
                dispatchToObservers { it.onConnected() }
            }
            "/ui/recordingStoppedOnHardware" -> {
                dispatchToObservers { it.onStopped() }
            }
            "/pairing/physicalVerify" -> {
                dispatchToObservers { it.onDisconnected() }
            }
        }
    }

    /**
     * May be called from any thread; the lock keeps it from interleaving with the snapshot taken
     * in dispatchToObservers.
     */
    fun addObserver(observer: RemoteEventListener) {
        synchronized(lock) {
            observers.add(observer)
        }
    }

    fun removeObserver(observer: RemoteEventListener) {
        synchronized(lock) {
            observers.remove(observer)
        }
    }

    /**
     * Public so callers can push a state update; delivery is asynchronous on the UI context like
     * every other event.
     */
    fun dispatchStateUpdate(response: StateUpdateResponse) {
        dispatchToObservers { it.onStateUpdate(response) }
    }

    companion object {
        /**
         * Headers in this array skip body checks and JSON parsing in onMessage and go to
         * dispatchSimpleEvent.
         */
        private val simpleEventTopics = arrayOf(
            "/ui/recordingStoppedOnHardware",
            "/pairing/physicalVerify",
            "/audio/clipRecordCanceled",
            "/audio/clipRecordFailed",
            "/audio/soundCheckCanceled",
            "/power/powerDown"
        )

        /**
         * Headers checked first in onMessage and dropped before any logging, connection-state
         * check or dispatch.
         */
        private val ignoredTopics = arrayOf(
            "/power/event",
            "/disk/bytesRemaining",
            "/ui/viewState"
        )
    }

}
