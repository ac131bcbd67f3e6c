/*
 * Exposes a ReadableValue<Optional<String>> derived from a LocalProjectControl through
 * SpireModule.INSTANCE.provideCurrentLocalProjectId. The Optional inside the value may be empty;
 * only the wrapper itself is checked, and a null wrapper throws NullPointerException.
 */
package com.brirevik.spire.di3;

import com.brirevik.spire.h.rx.ReadableValue;
import com.brirevik.spire.project.manager.LocalProjectControl;

import java.util.Optional;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class OptionalStringRelayFactory implements Factory<ReadableValue<Optional<String>>> {
  private final Provider<LocalProjectControl> source;

  public OptionalStringRelayFactory(Provider<LocalProjectControl> source) {
    this.source = source;
  }

  public static OptionalStringRelayFactory create(Provider<LocalProjectControl> source) {
    return new OptionalStringRelayFactory(source);
  }

  public static ReadableValue<Optional<String>> provideOptionalStringRelay(
      LocalProjectControl source) {
    return Preconditions.checkNotNull(SpireModule.INSTANCE.provideCurrentLocalProjectId(source), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public ReadableValue<Optional<String>> get() {
    // The LocalProjectControl is requested anew from its provider each time get() runs.
    return provideOptionalStringRelay(source.get());
  }
}
