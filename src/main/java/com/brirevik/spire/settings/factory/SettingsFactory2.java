/*
 * Supplies SettingsState to Dagger through SettingsFactory.INSTANCE.createSettingsState, which
 * takes no inputs, so one stateless instance of this factory is shared.
 */
package com.brirevik.spire.settings.factory;

import com.brirevik.spire.settings.model.SettingsState;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SettingsFactory2 implements Factory<SettingsState> {
  public static SettingsFactory2 create() {
    return SettingsFactory2.InstanceHolder.INSTANCE;
  }

  /**
   * A null result throws NullPointerException with the given message.
   */
  public static SettingsState provideSettings() {
    return Preconditions.checkNotNull(SettingsFactory.INSTANCE.createSettingsState(), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public SettingsState get() {
    return provideSettings();
  }

  /**
   * The instance is created when this holder class is first loaded, on the first create call.
   */
  private static final class InstanceHolder {
    private static final SettingsFactory2 INSTANCE = new SettingsFactory2();
  }
}
