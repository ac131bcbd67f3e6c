/*
 * Mutable arming snapshot passed to the native getFirstTrackIndexToArmOnTrackSelected; @Keep
 * preserves it.
 */
package com.brirevik.spire.project.nativewrapper;

import androidx.annotation.Keep;

@Keep
public class ArmingState{
  public int[] armedTrackIndices;
  public int numInputs;
  public int numActiveTracks;
}
