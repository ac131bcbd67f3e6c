/*
 * Sealed pair of recording events: one for started, one for idle.
 */
package com.brirevik.spire.factory

sealed class RecordingEvent {
    object Started : RecordingEvent()
    object Idle : RecordingEvent()
}
