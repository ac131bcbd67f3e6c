/*
 * RxJava predicate that passes an (import state, download state) pair only when the download state
 * is Idle. It does not look at the AudioImportManager state at all.
 */
package com.brirevik.spire.factory

import com.brirevik.spire.common.network.FileDownloader
import com.brirevik.spire.export.internal.AudioImportManager
import io.reactivex.functions.Predicate

object IdleStateFilter : Predicate<Pair<AudioImportManager.State, FileDownloader.DownloadState>> {
    override fun test(t: Pair<AudioImportManager.State, FileDownloader.DownloadState>) =
            t.second == FileDownloader.DownloadState.Idle
}
