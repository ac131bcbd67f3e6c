/*
 * Keeps the latest master assistant state from remote state updates in four BehaviorValue sources,
 * each exposed as its MasterAssistantState property. onStateUpdate copies a field only when the
 * response carries it, so absent fields keep their old values.
 */
package com.brirevik.spire.di.session.remote

import com.brirevik.spire.common.utils.zerror
import com.brirevik.spire.h.rx.BehaviorValue
import com.brirevik.spire.remote.RemoteEventListener
import com.brirevik.spire.remote.data.StateUpdateResponse
import java.util.Optional

class MasterAssistantStateStore: RemoteEventListener,
    MasterAssistantState {

    /**
     * Values before any update arrives are bypassed true, param 0, inactive and no status.
     */
    private val bypassedSource = BehaviorValue<Boolean>(true)
    override val bypassed = bypassedSource

    private val paramValueSource = BehaviorValue<Float>(0f)
    override val paramValue = paramValueSource

    private val activeSource = BehaviorValue<Boolean>(false)
    override val active = activeSource

    private val statusSource = BehaviorValue<Optional<String>>(Optional.empty())
    override val statusMessage = statusSource

    override fun onStateUpdate(response: StateUpdateResponse) {
        response.masterAssistantState?.isBypassed?.let { bypassedSource.setValue(it) }
        response.masterAssistantState?.params?.let {
            if (it.size != 1) {
                zerror("Should always have one param")
                // This return leaves onStateUpdate itself, so isAnalyzing and analysisStep from
                // the same response are not applied.
                return
            }
            paramValueSource.setValue(it.first())
        }
        response.masterAssistantState?.isAnalyzing?.let { activeSource.setValue(it) }
        response.masterAssistantState?.analysisStep?.let { statusSource.setValue(Optional.of(it)) }
    }
}
