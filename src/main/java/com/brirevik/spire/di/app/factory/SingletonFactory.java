/*
 * Supplies SoundcheckViewModel, which takes no dependencies. getInstance hands out one shared
 * factory, yet get() and newInstance build a new view model on every call.
 */
package com.brirevik.spire.di.app.factory;

import dagger.internal.Factory;

public final class SingletonFactory implements Factory<SoundcheckViewModel> {

  public static SingletonFactory getInstance() {
    return InstanceHolder.INSTANCE;
  }

  public static SoundcheckViewModel newInstance() {
    return new SoundcheckViewModel();
  }

  @Override 
  public SoundcheckViewModel get() {
    return  newInstance();
  }

  /**
   * The holder defers creating the shared factory until getInstance first runs, and the JVM
   * initializes it only once.
   */
  private static final class InstanceHolder {
    private static final SingletonFactory INSTANCE = new SingletonFactory();
  }
}
