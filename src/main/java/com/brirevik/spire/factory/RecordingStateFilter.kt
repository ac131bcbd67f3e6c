/*
 * RxJava predicate that passes a transport state only when it equals RECORDING and filters out
 * every other state.
 */
package com.brirevik.spire.factory

import com.brirevik.spire.remote.TransportState
import io.reactivex.functions.Predicate

internal object RecordingStateFilter : Predicate<TransportState> {
    override fun test(it: TransportState): Boolean {
        return it == TransportState.RECORDING
    }
}
