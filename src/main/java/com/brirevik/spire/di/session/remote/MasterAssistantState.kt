/*
 * Read-only view of the master assistant's bypass flag, parameter value, analysis activity and
 * status message.
 */
package com.brirevik.spire.di.session.remote

import com.brirevik.spire.h.rx.ReadableValue
import java.util.Optional

interface MasterAssistantState {
    val bypassed: ReadableValue<Boolean>
    val paramValue: ReadableValue<Float>
    val active: ReadableValue<Boolean>
    val statusMessage: ReadableValue<Optional<String>>
}
