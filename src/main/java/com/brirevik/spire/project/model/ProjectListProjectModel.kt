/*
 * Pairs a project's summary with an optional visualization model, and the companion factory builds
 * both from a single ProjectMetadata. The name and projectId properties just read through to the
 * summary.
 */
package com.brirevik.spire.project.model

import com.brirevik.spire.project.data.metadata.ProjectMetadata
import com.brirevik.spire.project.nativewrapper.TrackColorProvider
import com.squareup.moshi.Moshi

data class ProjectListItemModel(
      val simpleProjectModel: ProjectSummary,
      val projectVisualizationModel: ProjectVisualizationModel? = null) {

  val name get() = simpleProjectModel.name
  val projectId get() = simpleProjectModel.id

  companion object ProjectListItemFactory {
    /**
     * The summary is always built here. The visualization is null whenever
     * ProjectVisualizationModel.create returns null after it fails to serialize the metadata.
     */
    fun create(projectMetadata: ProjectMetadata,
               moshi: Moshi,
               armingAndColorUtilsInterface: TrackColorProvider): ProjectListItemModel {
      return ProjectListItemModel(simpleProjectModel = ProjectSummary.fromMetadata(projectMetadata),
                                      projectVisualizationModel = ProjectVisualizationModel.create(projectMetadata, moshi, armingAndColorUtilsInterface))
    }
  }
}
