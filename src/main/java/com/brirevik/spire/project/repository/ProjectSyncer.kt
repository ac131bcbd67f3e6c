package com.brirevik.spire.project.repository

import kotlinx.coroutines.channels.SendChannel

/**
 * Returns false without syncing when the remote project id yields no sync data.
 */
suspend fun ProjectSyncer.syncProjectFromSpireDeviceToHook(remoteProjectId: String, progressChannel: SendChannel<Float>?): Boolean {
    val syncData: ProjectSyncer.ProjectSyncData? = getProjectSyncDataForRemoteProject(remoteProjectId)
    return if (syncData != null) {
        syncProjectFromSpireDeviceToHook(syncData, progressChannel)
    } else {
        false
    }
}
