package com.brirevik.spire.export.internal

import com.brirevik.spire.h.rx.ReadableValue
import com.brirevik.spire.sharing.state.ShareState
import com.brirevik.spire.sharing.state.ShareStatus
import io.reactivex.Flowable

/**
 * Read-only view of import progress: stateEvents streams changes, state holds the latest status,
 * and isImporting reports a running import.
 */
interface ImportStatusSource {
    /**
     * A stream of import state events.
     */
    val stateEvents: Flowable<ShareState>

    /**
     * Returns the last status of import progress.
     */
    val state: ReadableValue<ShareStatus>

    /**
     * Returns whether an import is currently running.
     */
    val isImporting: Boolean
}
