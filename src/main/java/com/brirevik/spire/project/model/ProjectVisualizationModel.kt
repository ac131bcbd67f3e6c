/*
 * Holds per-track colour-bar regions, per-track colour indices and a duration. The factory
 * serializes the metadata to JSON with Moshi and passes it to TrackColorProvider, which returns
 * regions in frames. It converts those frames to times, and it copies the colour indices and
 * duration straight from the metadata.
 */
package com.brirevik.spire.project.model

import com.brirevik.spire.common.extensions.toJsonSafely
import com.brirevik.spire.common.utils.zerror
import com.brirevik.spire.project.data.metadata.ProjectMetadata
import com.brirevik.spire.project.nativewrapper.TrackColorProvider
import com.brirevik.spire.timeline.TimelineRegion
import com.squareup.moshi.Moshi

data class ProjectVisualizationModel(
    val trackColorBarRegions: List<List<TimelineRegion>>,
    val trackColorIndices: List<Int>,
    val duration: Float
) {
  /**
   * Counts the region lists only. Nothing here ties this number to the size of trackColorIndices,
   * because the two lists come from different sources.
   */
  val trackCount get() = trackColorBarRegions.size

  companion object ProjectVisualizationFactory {
    fun empty(): ProjectVisualizationModel {
      return ProjectVisualizationModel(
          trackColorBarRegions = listOf(),
          trackColorIndices = listOf(),
          duration = 0f
      )
    }

    fun create(project: ProjectMetadata,
               moshi: Moshi,
               armingAndColorUtils: TrackColorProvider): ProjectVisualizationModel? {
      // If serialization gives null, zerror is called and create returns null instead of a model.
      val projectMetadataJson = moshi.adapter(ProjectMetadata::class.java).toJsonSafely(project) ?: run {
        zerror("Failed to serialize project metadata")
        return null
      }
      val regionsInFrames = armingAndColorUtils.getTrackColorBarModelRegionsForProject(projectMetadataJson)
      // Each frame value is divided by 48,000. For example, a region from frame 24,000 to 96,000
      // becomes 0.5 to 2.0. The order of the outer and inner lists is kept.
      val trackColorBarRegions = regionsInFrames.map { regions ->
        regions
            .map { armingModelRegion ->
              TimelineRegion(
                  startTime = armingModelRegion.startFrame / 48_000f,
                  endTime = armingModelRegion.endFrame / 48_000f
              )
            }
      }
      val trackColorIndices = project.tracks.map { metadata -> metadata.colorIndex }
      return ProjectVisualizationModel(
          trackColorBarRegions = trackColorBarRegions,
          trackColorIndices =  trackColorIndices,
          duration = project.duration
      )
    }
  }
}
