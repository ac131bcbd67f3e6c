package com.brirevik.spire.settings

import com.brirevik.spire.h.rx.ReadableValue

/**
 * Settings holder for settings which have the same persistent lifetime as the app's presence in memory. In other words,
 * "I remember all of your settings, as long as I'm in memory."
 */
interface NonPersistentSettingsHolder {

    /**
     * In-memory boolean setting, starting out as true.
     */
    val nonPersistentBooleanStream: ReadableValue<Boolean>
}
