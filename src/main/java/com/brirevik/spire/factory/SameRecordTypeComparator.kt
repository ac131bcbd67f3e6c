package com.brirevik.spire.factory

import com.brirevik.spire.sharing.state.ShareStatus
import io.reactivex.functions.BiPredicate

private object SameRecordTypeComparator : BiPredicate<ShareStatus, ShareStatus> {
    override fun test(first: ShareStatus, second: ShareStatus): Boolean {
        // Two statuses match only when both are Sharing; any other pair never matches, even the
        // same object.
        return first is ShareStatus.Sharing && second is ShareStatus.Sharing
    }
}
