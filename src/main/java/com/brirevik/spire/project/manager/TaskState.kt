/*
 * Closed set of task states: Idle, Stopped, Bouncing with progress, Failed with optional
 * RemoteInfo, Completed with paths.
 */
package com.brirevik.spire.project.manager

import com.brirevik.spire.remote.RemoteInfo

sealed class TaskState {
    object Idle : TaskState()
    object Stopped : TaskState()
    data class Bouncing(val progress: Float) : TaskState()
    data class Failed(val error: RemoteInfo?) : TaskState()
    data class Completed(val paths: List<String>) : TaskState()
}
