/*
 * RxJava mapper that takes a (ProjectImporter state, download state) pair, keeps the import state
 * and drops the download state.
 */
package com.brirevik.spire.factory

import com.brirevik.spire.common.network.FileDownloader
import com.brirevik.spire.sharing.project.ProjectImporter
import io.reactivex.functions.Function

object RecordingStateMapper : Function<Pair<ProjectImporter.ImportState, FileDownloader.DownloadState>, ProjectImporter.ImportState> {
    override fun apply(t: Pair<ProjectImporter.ImportState, FileDownloader.DownloadState>) = t.first
}
