/*
 * Maps the ordinals of three AudioImportManager.State constants to the case numbers 1 to 3, so
 * that a switch over that enum can jump by table lookup.
 */
package com.brirevik.spire.factory;

import com.brirevik.spire.export.internal.AudioImportManager;

/**
 * Ordinal lookup table for switches over {@link AudioImportManager.State}.
 */
public final class ProjectStateSwitchMap {
  /**
   * Sized from State.values() when the class is initialised. Any constant not listed keeps 0.
   */
  public static final int[] $SwitchMap$com$brirevik$spire$sharing$transfer$AudioImportManager$ProjectState =
      new int[AudioImportManager.State.values().length];

  static {
    // For example, CONVERTING gets 1, CREATING_PROJECT gets 2 and IDLE gets 3.
    $SwitchMap$com$brirevik$spire$sharing$transfer$AudioImportManager$ProjectState[
        AudioImportManager.State.CONVERTING.ordinal()] = 1;
    $SwitchMap$com$brirevik$spire$sharing$transfer$AudioImportManager$ProjectState[
        AudioImportManager.State.CREATING_PROJECT.ordinal()] = 2;
    $SwitchMap$com$brirevik$spire$sharing$transfer$AudioImportManager$ProjectState[
        AudioImportManager.State.IDLE.ordinal()] = 3;
  }
}
