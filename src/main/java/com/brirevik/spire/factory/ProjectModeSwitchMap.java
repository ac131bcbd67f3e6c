package com.brirevik.spire.factory;

import com.brirevik.spire.project.ui.ProjectMode;

/**
 * Ordinal lookup tables for switches over {@link ProjectMode}.
 */
public final class ProjectModeSwitchMap {
  /**
   * Indexed by ProjectMode ordinal and sized to cover every constant. Constants not listed below
   * keep 0.
   */
  public static final int[] $SwitchMap$com$brirevik$spire$project$ui$ProjectMode =
      new int[ProjectMode.values().length];
  public static final int[] $SwitchMap$com$brirevik$spire$project$ui$ProjectMode$;

  static {
    ProjectMode record = ProjectMode.RECORD;
    $SwitchMap$com$brirevik$spire$project$ui$ProjectMode[record.ordinal()] = 1;
    ProjectMode mix = ProjectMode.MIX;
    $SwitchMap$com$brirevik$spire$project$ui$ProjectMode[mix.ordinal()] = 2;
    ProjectMode edit = ProjectMode.EDIT;
    $SwitchMap$com$brirevik$spire$project$ui$ProjectMode[edit.ordinal()] = 3;
    // A second, separate array that is filled with the same three values. Changing one table does
    // not change the other.
    $SwitchMap$com$brirevik$spire$project$ui$ProjectMode$ = new int[ProjectMode.values().length];
    $SwitchMap$com$brirevik$spire$project$ui$ProjectMode$[record.ordinal()] = 1;
    $SwitchMap$com$brirevik$spire$project$ui$ProjectMode$[mix.ordinal()] = 2;
    $SwitchMap$com$brirevik$spire$project$ui$ProjectMode$[edit.ordinal()] = 3;
  }
}
