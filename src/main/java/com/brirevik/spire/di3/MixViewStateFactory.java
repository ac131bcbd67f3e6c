/*
 * Supplies a GainParameter to Dagger by calling SpireModule.INSTANCE.provideProjectModelCache, and
 * needs no inputs, so create hands out one shared factory object.
 */
package com.brirevik.spire.di3;

import com.brirevik.spire.project.model.GainParameter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class MixViewStateFactory implements Factory<GainParameter> {
  @Override
  public GainParameter get() {
    return provideMixViewState();
  }

  public static MixViewStateFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static GainParameter provideMixViewState() {
    // If the module method returns null, Preconditions throws NullPointerException with this
    // message, so callers never receive null.
    return Preconditions.checkNotNull(SpireModule.INSTANCE.provideProjectModelCache(), "Cannot return null from a non-@Nullable @Provides method");
  }

  private static final class InstanceHolder {
    private static final MixViewStateFactory INSTANCE = new MixViewStateFactory();
  }
}
