/*
 * Lets a Unit event fire without passing Unit to dispatch.
 */
package com.brirevik.spire.common.extensions

import com.brirevik.spire.common.broadcast.ExposedLiveEvent

fun ExposedLiveEvent<Unit>.fire() {
    dispatch(Unit)
}
