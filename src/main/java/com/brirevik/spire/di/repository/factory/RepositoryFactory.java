/*
 * Supplies the RegistrationController binding. get() resolves five providers in order:
 * InternetConnectionProcessManager, RegistrationManager, SpireDeviceStore, AnalyticsManager and
 * BluetoothPairingWorkflowController. It passes the results to provideRepository, which delegates
 * construction to RegistrationModule.provideRegistrationController and rejects a null result.
 * Nothing is cached between calls.
 */
package com.brirevik.spire.di.repository.factory;

import com.brirevik.spire.analytics.manager.AnalyticsManager;
import com.brirevik.spire.connection.manager.BluetoothPairingWorkflowController;
import com.brirevik.spire.network.connection.InternetConnectionProcessManager;
import com.brirevik.spire.o.cache.RegistrationManager;
import com.brirevik.spire.registration.RegistrationController;
import com.brirevik.spire.remote.devices.SpireDeviceStore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class RepositoryFactory implements Factory<RegistrationController> {

  private final Provider<InternetConnectionProcessManager> contextProvider;

  private final Provider<RegistrationManager> localProvider;

  private final Provider<SpireDeviceStore> remoteProvider;

  private final Provider<AnalyticsManager> analyticsProvider;

  private final Provider<BluetoothPairingWorkflowController> imageProvider;

  /**
   * Keeps the five providers unresolved, so building the factory fetches no dependency. The first
   * lookup happens in get().
   */
  public RepositoryFactory(
      Provider<InternetConnectionProcessManager> contextProvider,
      Provider<RegistrationManager> localProvider,
      Provider<SpireDeviceStore> remoteProvider,
      Provider<AnalyticsManager> analyticsProvider,
      Provider<BluetoothPairingWorkflowController> imageProvider) {
    this.contextProvider = contextProvider;
    this.localProvider = localProvider;
    this.remoteProvider = remoteProvider;
    this.analyticsProvider = analyticsProvider;
    this.imageProvider = imageProvider;
  }

  public static RepositoryFactory create(
      Provider<InternetConnectionProcessManager> contextProvider,
      Provider<RegistrationManager> localProvider,
      Provider<SpireDeviceStore> remoteProvider,
      Provider<AnalyticsManager> analyticsProvider,
      Provider<BluetoothPairingWorkflowController> imageProvider) {
    return new RepositoryFactory(contextProvider, localProvider, remoteProvider, analyticsProvider, imageProvider);
  }

  public static RegistrationController provideRepository(InternetConnectionProcessManager context,
      RegistrationManager local, SpireDeviceStore remote, AnalyticsManager analytics,
      BluetoothPairingWorkflowController image) {
    // The five arguments reach the module in the order they arrive, and that order must match the
    // module method's parameters, since several share no type.
    RegistrationController controller = RegistrationModule.INSTANCE.provideRegistrationController(context, local, remote, analytics, image);
    // Passed to Preconditions.checkNotNull with a message that a non-@Nullable @Provides method cannot return null,
    // before returning.
    Preconditions.checkNotNull(controller, "Cannot return null from a non-@Nullable @Provides method");
    return controller;
  }

  @Override 
  public RegistrationController get() {
    // If any provider throws, the providers after it are not called and the module method is never
    // reached.
    return  provideRepository(contextProvider.get(), localProvider.get(), remoteProvider.get(), analyticsProvider.get(), imageProvider.get());
  }
}
