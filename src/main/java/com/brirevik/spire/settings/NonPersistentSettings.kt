/*
 * In-memory holder whose single boolean starts true and lasts only while the process lives.
 */
package com.brirevik.spire.settings

import com.brirevik.spire.h.rx.BehaviorValue

class NonPersistentSettings : NonPersistentSettingsHolder {

    private val enabledStream = BehaviorValue(true)

    override val nonPersistentBooleanStream get() = enabledStream
}
