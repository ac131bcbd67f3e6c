/*
 * Translates native ResponseErrors into SpireRemoteTaskErrors, keeping the label as the message.
 */
package com.brirevik.spire.remote

import android.annotation.SuppressLint
import com.brirevik.spire.remote.nativewrapper.ResponseError

public object RemoteErrorMapper {
    @SuppressLint("SwitchIntDef")
    public fun fromNativeError(remoteError: ResponseError?): SpireRemoteTaskError {
        // A null error yields -1 with a fixed message, while version 13, for example, becomes code
        // 8.
        val message = remoteError?.label ?: "Unknown cause of error"
        val code = remoteError?.version
        // Native error codes translated to task error codes
        val spireCode = when (code) {
            // Unlisted versions such as 2 also give -1.
            null -> -1
            1 -> 3
            10 -> 2
            11 -> 5
            12 -> 6
            13 -> 8
            14 -> 12
            15 -> 7
            5 -> 15
            else -> -1
        }
        return SpireRemoteTaskError(spireCode, message)
    }
}
