@file:JvmName("DebugUtilsKt")

package com.brirevik.spire.common.utils

import androidx.annotation.Keep
import com.brirevik.spire.common.error.ZErrorException
import timber.log.Timber

/**
 * Unlike zerror, this throws whether or not a debugger is attached.
 */
inline fun throwError(
        message: String
): Nothing {
    val error = ZErrorException(
            message = message
    )

    Timber.e(error)
    throw error
}

/**
 * Returns null on a failed condition so callers can write ?: return; with a debugger attached,
 * zerror throws before that.
 */
inline fun checkCondition(
        condition: Boolean,
        message: String
): Unit? = if (!condition) {
    zerror(message)
    null
}
else Unit

/**
 * Logs a [ZErrorException] and throws it if a debugger is attached.
 */
@Keep
fun zerror(
        message: String
) {
    val error = ZErrorException(
            message = message
    )

    Timber.e(error)
    if (DebugNotifier.isDebuggerAttached()) {
        throw error
    }
}

/**
 * Same as zerror(message), for a message used as the receiver.
 */
@JvmName("zerrorWithReceiver")
fun String.zerror() = zerror(this)
