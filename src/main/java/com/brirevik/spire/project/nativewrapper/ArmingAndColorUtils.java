/*
 * Implements TrackColorProvider purely with native methods from hook-lib.
 */
package com.brirevik.spire.project.nativewrapper;

public class ArmingAndColorUtils implements TrackColorProvider {
  static {
    // Runs once when the class is initialised; if the library is missing, UnsatisfiedLinkError is
    // raised before any native method can be called.
    System.loadLibrary("hook-lib");
  }

  @Override
  public native TrackColorBarModelRegion[][] getTrackColorBarModelRegionsForProject(String path);

  @Override
  public native int getTrackColorIndexForUnrecordedTrack(int[] allActiveTrackIndices, int numInputs);

  @Override
  public native int getFirstTrackIndexToArmOnTrackSelected(int selectedTrackIndex, ArmingState lastArmingState);
}
