package com.brirevik.spire.common.utils

import io.reactivex.Completable
import java.util.concurrent.Callable

/**
 * Class for deferring some work for each subscriber. When this callable is mapped over and called, the returned
 * Completable will execute the wrapped completable. This allows for emitting completable items in operator
 * chains without executing the inner completable immediately during execution of the chain.
 * @param completable the work to execute for each subscriber
 */
internal class DeferredCompletable(private val completable: Completable) : Callable<Completable> {

    /**
     * Returns the same wrapped instance on every call; Completable.defer calls this once per
     * subscriber.
     */
    override fun call(): Completable = completable
}
