package com.brirevik.spire.di.app.factory;

public final class SingletonFactory implements f.a.d_2<SoundcheckViewModel> {

  /**
   * InstanceHolder is initialized on the first call, so the single factory is built lazily,
   * exactly once.
   */
  public static SingletonFactory getInstance() {
    return InstanceHolder.INSTANCE;
  }

  public static SoundcheckViewModel newInstance() {
    return new SoundcheckViewModel();
  }

  @Override 
  public SoundcheckViewModel get() {
    // The factory is shared, but each call returns a new view model.
    return  newInstance();
  }

  private static final class InstanceHolder {
    private static final SingletonFactory INSTANCE = new SingletonFactory();
  }
}
