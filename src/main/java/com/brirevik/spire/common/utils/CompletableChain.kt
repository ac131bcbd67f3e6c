package com.brirevik.spire.common.utils

import io.reactivex.Completable

object CompletableChain {

    /**
     * Concatenates a list of [Completable] objects in order one at a time and returns a [Completable] that
     * the subscribing Observer or Observers will see.
     */
    fun concatAll(vararg completables: Completable): Completable {
        // Starts from a completed Completable, so an empty list completes at once.
        var result = Completable.complete()
        for (completable in completables) {
            // andThen subscribes each one only after the previous completes, keeping the given
            // order.
            result = result.andThen(Completable.defer(DeferredCompletable(completable)))
        }
        return result
    }
}
