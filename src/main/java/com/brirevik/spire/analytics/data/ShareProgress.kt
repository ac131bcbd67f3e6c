package com.brirevik.spire.analytics.data

sealed class ShareProgress(val name: String) {
    object Successful : ShareProgress("Successful")
    /**
     * ProgressError reports the name "Canceled", not its own class name.
     */
    object ProgressError : ShareProgress("Canceled")
    data class Failed(val errorDescription: String) : ShareProgress("Failed")
}
