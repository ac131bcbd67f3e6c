/*
 * Supplies AudioConverter instances from ShareModule.INSTANCE.newAudioConverter, which takes no
 * inputs. The factory holds no state, so create() returns one shared instance that InstanceHolder
 * initializes on first access.
 */
package com.brirevik.spire.share.factory;

import com.brirevik.spire.share.convert.AudioConverter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SharingHelperFactory implements Factory<AudioConverter> {
  @Override
  public AudioConverter get() {
    return provideAudioConverter();
  }

  public static SharingHelperFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static AudioConverter provideAudioConverter() {
    // If the module returns null, checkNotNull throws a NullPointerException with this message.
    return Preconditions.checkNotNull(ShareModule.INSTANCE.newAudioConverter(), "Cannot return null from a non-@Nullable @Provides method");
  }

  private static final class InstanceHolder {
    private static final SharingHelperFactory INSTANCE = new SharingHelperFactory();
  }
}
