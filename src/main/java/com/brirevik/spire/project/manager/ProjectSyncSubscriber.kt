/*
 * Forwards each id received from the subscription handler to the background job as a project sync
 * request, registering itself as an observer when constructed.
 */
package com.brirevik.spire.project.manager

import com.brirevik.spire.remote.RemoteEventListener
import com.brirevik.spire.remote.SpireSubscriptionHandler

class ProjectSyncSubscriber(
    spireSubscriptionHandler: SpireSubscriptionHandler,
    private val projectSyncJob: ProjectSyncBackgroundJob
) : RemoteEventListener {
    init {
        spireSubscriptionHandler.addObserver(this)
    }

    override fun onIdReceived(id: String) {
        projectSyncJob.requestProjectSync(id)
    }
}
