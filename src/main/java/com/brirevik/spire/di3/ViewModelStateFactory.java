/*
 * Creates a RemoteProjectIdTracker from a SpireSubscriptionHandler, a LiveData<ConnectionState>
 * and a ReadableValue<Optional<String>> through
 * SpireModule.INSTANCE.provideCurrentProjectIdBroadcaster. The ReadableValue type matches what
 * OptionalStringRelayFactory produces. The tracker type is an input of CommandBusFactory and
 * ContractFactory, so this factory sits in the middle of that chain.
 */
package com.brirevik.spire.di3;

import androidx.lifecycle.LiveData;

import com.brirevik.spire.h.rx.ReadableValue;
import com.brirevik.spire.project.manager.RemoteProjectIdTracker;
import com.brirevik.spire.remote.ConnectionState;
import com.brirevik.spire.remote.SpireSubscriptionHandler;

import java.util.Optional;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ViewModelStateFactory implements Factory<RemoteProjectIdTracker> {
  private final Provider<SpireSubscriptionHandler> remoteSettings;

  private final Provider<LiveData<ConnectionState>> liveData;

  private final Provider<ReadableValue<Optional<String>>> stringRelay;

  public ViewModelStateFactory(Provider<SpireSubscriptionHandler> remoteSettings,
      Provider<LiveData<ConnectionState>> liveData,
      Provider<ReadableValue<Optional<String>>> stringRelay) {
    this.remoteSettings = remoteSettings;
    this.liveData = liveData;
    this.stringRelay = stringRelay;
  }

  public static ViewModelStateFactory create(Provider<SpireSubscriptionHandler> remoteSettings,
      Provider<LiveData<ConnectionState>> liveData,
      Provider<ReadableValue<Optional<String>>> stringRelay) {
    return new ViewModelStateFactory(remoteSettings, liveData, stringRelay);
  }

  public static RemoteProjectIdTracker provideViewModelState(
      SpireSubscriptionHandler remoteSettings, LiveData<ConnectionState> liveData,
      ReadableValue<Optional<String>> stringRelay) {
    // A null result from the module is turned into a NullPointerException carrying this message.
    return Preconditions.checkNotNull(SpireModule.INSTANCE.provideCurrentProjectIdBroadcaster(remoteSettings, liveData, stringRelay), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public RemoteProjectIdTracker get() {
    // Every get() resolves all three providers in parameter order.
    return provideViewModelState(remoteSettings.get(), liveData.get(), stringRelay.get());
  }
}
