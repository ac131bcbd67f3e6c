/*
 * RxJava predicate that passes an (import state, download state) pair only when the download state
 * is Idle. It does not look at the ProjectImporter state.
 */
package com.brirevik.spire.factory

import com.brirevik.spire.common.network.FileDownloader
import com.brirevik.spire.sharing.project.ProjectImporter
import io.reactivex.functions.Predicate

object IdleStatusFilter : Predicate<Pair<ProjectImporter.ImportState, FileDownloader.DownloadState>> {
    override fun test(t: Pair<ProjectImporter.ImportState, FileDownloader.DownloadState>) = t.second == FileDownloader.DownloadState.Idle
}
