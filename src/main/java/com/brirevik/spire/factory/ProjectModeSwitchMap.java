package com.brirevik.spire.factory;

import com.brirevik.spire.project.ui.ProjectTab;

/**
 * Ordinal lookup tables for switches over {@link ProjectTab}.
 */
public final class ProjectModeSwitchMap {
  /**
   * Indexed by ProjectTab ordinal and sized to cover every constant. Constants not listed below
   * keep 0.
   */
  public static final int[] $SwitchMap$com$brirevik$spire$project$ui$ProjectMode =
      new int[ProjectTab.values().length];
  public static final int[] $SwitchMap$com$brirevik$spire$project$ui$ProjectMode$;

  static {
    ProjectTab record = ProjectTab.RECORD;
    $SwitchMap$com$brirevik$spire$project$ui$ProjectMode[record.ordinal()] = 1;
    ProjectTab mix = ProjectTab.MIX;
    $SwitchMap$com$brirevik$spire$project$ui$ProjectMode[mix.ordinal()] = 2;
    ProjectTab edit = ProjectTab.EDIT;
    $SwitchMap$com$brirevik$spire$project$ui$ProjectMode[edit.ordinal()] = 3;
    // A second, separate array that is filled with the same three values. Changing one table does
    // not change the other.
    $SwitchMap$com$brirevik$spire$project$ui$ProjectMode$ = new int[ProjectTab.values().length];
    $SwitchMap$com$brirevik$spire$project$ui$ProjectMode$[record.ordinal()] = 1;
    $SwitchMap$com$brirevik$spire$project$ui$ProjectMode$[mix.ordinal()] = 2;
    $SwitchMap$com$brirevik$spire$project$ui$ProjectMode$[edit.ordinal()] = 3;
  }
}
