/*
 * Exposes an operation's progress as observable LiveData, plus cancellation.
 */
package com.brirevik.spire.export.di

import androidx.lifecycle.LiveData

interface ProgressCancellable {

    val progress: LiveData<Float>

    fun cancel()
}
