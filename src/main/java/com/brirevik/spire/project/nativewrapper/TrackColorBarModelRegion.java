/*
 * Immutable pair of start and end frames, returned in two-dimensional arrays by the native track
 * colour lookup.
 */
package com.brirevik.spire.project.nativewrapper;

import androidx.annotation.Keep;

@Keep
public class TrackColorBarModelRegion {
  public final int startFrame;
  public final int endFrame;

  public TrackColorBarModelRegion(int startFrame, int endFrame) {
    this.startFrame = startFrame;
    this.endFrame = endFrame;
  }
}
