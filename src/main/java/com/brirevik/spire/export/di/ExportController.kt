package com.brirevik.spire.export.di

import androidx.lifecycle.LiveData
import androidx.lifecycle.LiveDataReactiveStreams
import androidx.lifecycle.ViewModel
import com.brirevik.spire.sharing.project.ProjectImporter
import javax.inject.Inject

/** The project import sheet's model: the progress of the [ProjectImporter]'s import, and cancelling it. */
class ExportController @Inject constructor(private val projectImporter: ProjectImporter) : ViewModel(), ProgressCancellable {

    override val progress: LiveData<Float> = LiveDataReactiveStreams.fromPublisher(projectImporter.state.flowable
        .map { (it as? ProjectImporter.ImportState.Importing)?.progress ?: 0f })

    override fun cancel() = projectImporter.cancelImport()
}
