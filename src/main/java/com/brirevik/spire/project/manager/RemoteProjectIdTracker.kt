package com.brirevik.spire.project.manager

import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.brirevik.spire.h.rx.ReadableValue
import com.brirevik.spire.remote.ConnectionState
import com.brirevik.spire.remote.RemoteEventListener
import com.brirevik.spire.remote.data.StateUpdateResponse
import io.reactivex.Flowable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.processors.BehaviorProcessor
import timber.log.Timber
import java.util.Optional

/**
 * Remote status event fields [RemoteEventListener] and emits the corresponding projectId.
 *
 * NOTE - as new remote0 fields are added, the implementation of RemoteEventListener in this projectId tracker should
 * be updated as needed to map the atomic values that updated at remote0 onto the single ProjectId object that
 * we expose from this component.
 */
class RemoteProjectIdTracker(
    spireRemoteConnectionState: LiveData<ConnectionState>,
    currentLocalProjectId: ReadableValue<Optional<String>>
) : RemoteEventListener {

    /**
     * A BehaviorProcessor replays its latest value to each new subscriber, so subscribers see
     * empty until an id is published.
     */
    private val currentProjectIdSubject: BehaviorProcessor<Optional<String>> = BehaviorProcessor
        .createDefault(Optional.empty())

    private val disposables = CompositeDisposable()

    val projectIdStream: Flowable<Optional<String>> = currentProjectIdSubject

    init {
        // observeForever needs no lifecycle owner, and LiveData requires it to be called on the
        // main thread, so this tracker must be constructed there.
        spireRemoteConnectionState.observeForever(object: Observer<ConnectionState?> {
            override fun onChanged(connectionState: ConnectionState?) {
                /**
                 * If the new remote0 connection state is anything other than UNKNOWN, then
                 * send along an empty projectId which will notify any downstream components
                 * that the project id is not valid. The projectId will update automatically
                 * at the appropriate time when the remote0 posts a state update event.
                 */
                if (connectionState?.isUnknown() == false) {
                    // This skips the dedupe in publishProjectId, so repeated empties can reach
                    // subscribers.
                    currentProjectIdSubject.onNext(Optional.empty())
                }
            }

        })

        // The local source and remote state updates write to the same processor, so whichever
        // arrives last wins.
        disposables.add(currentLocalProjectId
            .flowable
            .subscribe {optional ->
                if (! optional.isPresent) {
                    currentProjectIdSubject.onNext(Optional.empty<String>())
                } else {
                    publishProjectId(optional.get())
                }
            })
    }

    /**
     * Publishes the project id to downstream subscribers via our exposed Flowable
     *
     * See [projectIdStream]
     */
    private fun publishProjectId(projectId: String) {
        val projectIdContainer = Optional.of(projectId)

        // Optional equality uses ProjectId.equals, so an equal id published from either source is
        // dropped.
        if (projectIdContainer == currentProjectIdSubject.value) {
            /**
             * The projectId hasn't changed, so return here and don't post to downstream subscribers.
             */
            return
        }

        Timber.d("Updating mutableProjectIDStream with $projectIdContainer")
        currentProjectIdSubject.onNext(projectIdContainer)
    }


    /**
     * RemoteEventListener implementations
     */
    override fun onStateUpdate(response: StateUpdateResponse) {
        // Only an explicit false clears the id; any other value falls through to the projectId
        // check.
        if (response.projectLoaded == false) {
            /**
             * The remote0 has told us that a project is no longer open, so we invalidate our internal
             * project id (set it to empty) to reflect this.
             */
            currentProjectIdSubject.onNext(Optional.empty())
            return
        }

        // An open project with no projectId leaves the current value as it is and emits nothing.
        val projectId = response.currentProject ?: return

        // Otherwise, we received some meaningful project id from the remote0
        publishProjectId(projectId)
    }
}
