/*
 * Supplies a ViewStateSubjects by calling SpireModule.INSTANCE.provideProjectModelStore, and has
 * no inputs, so create hands out one shared factory object.
 */
package com.brirevik.spire.di3;

import com.brirevik.spire.project.model.ViewStateSubjects;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class RecordStateFactory implements Factory<ViewStateSubjects> {
  @Override
  public ViewStateSubjects get() {
    return provideRecordState();
  }

  public static RecordStateFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static ViewStateSubjects provideRecordState() {
    // A null module result throws NullPointerException carrying this message and is never
    // returned.
    return Preconditions.checkNotNull(SpireModule.INSTANCE.provideProjectModelStore(), "Cannot return null from a non-@Nullable @Provides method");
  }

  private static final class InstanceHolder {
    private static final RecordStateFactory INSTANCE = new RecordStateFactory();
  }
}
