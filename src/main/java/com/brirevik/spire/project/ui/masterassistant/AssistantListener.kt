/*
 * Declares callbacks to ask whether engaged, seek to a float position, and stop.
 */
package com.brirevik.spire.project.ui.masterassistant

public interface AssistantListener {
    fun isEngaged(): Boolean
    fun seekTo(position: Float)
    fun stop()
}
