/*
 * Supplies VideoRenderer instances from ShareModule.INSTANCE.newVideoRenderer, which takes no
 * inputs. The factory holds no state, so create() hands out the single instance that
 * InstanceHolder creates on first access.
 */
package com.brirevik.spire.share.factory;

import com.brirevik.spire.share.convert.VideoRenderer;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SharingHelperProviderFactory implements Factory<VideoRenderer> {
  @Override
  public VideoRenderer get() {
    return provideSharingHelper();
  }

  public static SharingHelperProviderFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static VideoRenderer provideSharingHelper() {
    // A null result from newVideoRenderer becomes a NullPointerException carrying this message
    // instead of being returned.
    return Preconditions.checkNotNull(ShareModule.INSTANCE.newVideoRenderer(), "Cannot return null from a non-@Nullable @Provides method");
  }

  private static final class InstanceHolder {
    private static final SharingHelperProviderFactory INSTANCE = new SharingHelperProviderFactory();
  }
}
