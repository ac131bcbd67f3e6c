package com.brirevik.spire.common.broadcast

/**
 * Helper class that exposes the protected methods of [LiveEvent] to allow direct usage.
 * This class is useful if it is more convenient to expose [com.brirevik.spire.common.broadcast.LiveEvent] rather than setup the event first
 */
class ExposedLiveEvent<T> : LiveEvent<T>() {

    /**
     * Only widens dispatch to public. The behaviour is that of LiveEvent.dispatch.
     */
    public override fun dispatch(value: T) {
        super.dispatch(value)
    }

    /**
     * Returns [this] as [com.brirevik.spire.common.broadcast.LiveEvent] to prevent exposing [dispatch].
     * Allows exclusion of [dispatch] from internal method calling
     */
    fun asBase() : LiveEvent<T> = this
}
