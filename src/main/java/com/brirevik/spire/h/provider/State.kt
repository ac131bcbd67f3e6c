package com.brirevik.spire.h.provider

/**
 * Marker for the state type exposed by a [Stateful].
 */
interface State
