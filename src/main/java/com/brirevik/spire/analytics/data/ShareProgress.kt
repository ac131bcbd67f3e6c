/*
 * Share outcomes, each tied to a fixed analytics value; ProgressValue also carries an error
 * description.
 */
package com.brirevik.spire.analytics.data

sealed class ShareProgress(val analyticsValue: String) {
    object Idle : ShareProgress("Successful")
    object ProgressError : ShareProgress("Canceled")
    data class ProgressValue(val errorDescription: String) : ShareProgress("Failed")
}
