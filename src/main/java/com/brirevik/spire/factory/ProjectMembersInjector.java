/*
 * Assigns two ProjectSession fields directly, one per static method, so they can be set after the
 * object has been constructed.
 */
package com.brirevik.spire.factory;

import com.brirevik.spire.project.model.RecordingWaveformAccumulator;
import com.brirevik.spire.project.manager.ProjectSyncSubscriber;

public final class ProjectMembersInjector {
  /**
   * Overwrites the instance's projectSyncSubscriber with the given value, without any check.
   */
  public static void injectProjectSyncSubscriber(ProjectSession instance, ProjectSyncSubscriber projectSyncSubscriber) {
    instance.projectSyncSubscriber = projectSyncSubscriber;
  }

  public static void injectWaveformAccumulator(ProjectSession instance, RecordingWaveformAccumulator waveformAccumulator) {
    instance.waveformAccumulator = waveformAccumulator;
  }
}
