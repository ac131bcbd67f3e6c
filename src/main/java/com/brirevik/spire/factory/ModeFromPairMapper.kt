/*
 * RxJava mapper that takes an (AudioImportManager state, download state) pair, keeps the first
 * element and drops the download state.
 */
package com.brirevik.spire.factory

import com.brirevik.spire.common.network.FileDownloader
import com.brirevik.spire.export.internal.AudioImportManager
import io.reactivex.functions.Function

object ModeFromPairMapper : Function<Pair<AudioImportManager.State, FileDownloader.DownloadState>, AudioImportManager.State> {
    override fun apply(t: Pair<AudioImportManager.State, FileDownloader.DownloadState>) = t.first
}
