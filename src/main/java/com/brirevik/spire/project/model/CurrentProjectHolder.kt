/*
 * Keeps the single open project model in step with a stream of optional project ids. Each id
 * becomes a ProjectMetadataWatcher, the first metadata it emits builds one ProjectModelImpl, and
 * setCurrentProject swaps that model in, disposing the one before it. Callers that need the
 * concrete model read getCurrentProject2, while observers see it as ProjectState2 through
 * currentProject. An empty id clears the current project the same way.
 */
package com.brirevik.spire.project.model

import com.brirevik.spire.project.manager.ProjectMetadataWatcher
import com.brirevik.spire.project.nativewrapper.TrackColorProvider
import com.brirevik.spire.project.repository.ProjectMetadataRepository
import com.brirevik.spire.remote.SpireSubscriptionHandler
import com.brirevik.spire.h.rx.ObservableValue
import com.squareup.moshi.Moshi
import io.reactivex.Flowable
import io.reactivex.processors.BehaviorProcessor
import timber.log.Timber
import java.util.Optional

class CurrentProjectHolder(private val spireSubscriptionHandler: SpireSubscriptionHandler, private val projectMetadataRepository: ProjectMetadataRepository, projectIdStream: Flowable<Optional<String>>, private val moshi: Moshi, private val armingAndColorUtils: TrackColorProvider) : CurrentProjectProvider {
    private val currentProjectSubject = BehaviorProcessor.createDefault<Optional<ProjectState2>>(
            Optional.empty()
    )
    private val projectModelStore = ObservableValue<Optional<ProjectState2>>(Optional.empty<ProjectState2>(), currentProjectSubject)
    private var currentProjectImpl: Optional<ProjectModelImpl> = Optional.empty()

    init {
        // switchMap drops a watcher still waiting for its first metadata when a new id arrives, so
        // a model for an old id is never installed late; take(1) builds one model per id, since
        // later metadata reaches that model through its own subscription.
        projectIdStream.map { maybeProjectId ->
            if (!maybeProjectId.isPresent()) {
                Optional.empty<ProjectMetadataWatcher>()
            } else {
                Optional.of(ProjectMetadataWatcher(maybeProjectId.get(), projectMetadataRepository))
            }
        }.switchMap { maybeProjectUpdateBroadcaster ->
            if (!maybeProjectUpdateBroadcaster.isPresent()) {
                Flowable.fromArray(Optional.empty<ProjectModelImpl>())
            } else {
                val watcher = maybeProjectUpdateBroadcaster.get()
                watcher.metadataFlow.map { Optional.of(createProjectModel(watcher)) }.take(1)
            }
        }.subscribe { maybeProjectModel -> setCurrentProject(maybeProjectModel) }
    }

    private fun createProjectModel(watcher: ProjectMetadataWatcher): ProjectModelImpl {
        return ProjectModelImpl(watcher.projectId, watcher.metadataFlow, watcher, spireSubscriptionHandler, moshi, armingAndColorUtils)
    }

    fun getCurrentProject2(): Optional<ProjectModelImpl> {
        return currentProjectImpl
    }

    override val currentProject: ObservableValue<Optional<ProjectState2>>
        get() = projectModelStore

    fun setCurrentProject(value: Optional<ProjectModelImpl>) {
        Timber.d("Updating current project: " + value.map { it.id }.orElse("none"))

        // The old model is disposed before the new one is published, so its metadata subscription
        // and observer registration end first; nothing is disposed when no project was current.
        currentProjectImpl.map { it.dispose() }
        currentProjectImpl = value
        currentProjectSubject.onNext(value.map { it as ProjectState2 })
    }
}
