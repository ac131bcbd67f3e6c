package com.brirevik.spire.di.repository.factory;

import com.brirevik.spire.analytics.manager.AnalyticsManager;
import com.brirevik.spire.connection.manager.BluetoothPairingWorkflowController;
import com.brirevik.spire.network.connection.InternetConnectionProcessManager;
import com.brirevik.spire.o.cache.RegistrationManager;
import com.brirevik.spire.registration.RegistrationController;
import com.brirevik.spire.remote.devices.SpireDeviceStore;

import f.a.d_2;
import f.a.h_2;

/**
 * Supplies a RegistrationController through RegistrationModule instead of a constructor, so what
 * is built and whether it is reused are decided there.
 */
public final class RepositoryFactory implements d_2<RegistrationController> {

  private final h.a.a<InternetConnectionProcessManager> contextProvider;

  private final h.a.a<RegistrationManager> localProvider;

  private final h.a.a<SpireDeviceStore> remoteProvider;

  private final h.a.a<AnalyticsManager> analyticsProvider;

  private final h.a.a<BluetoothPairingWorkflowController> imageProvider;

  public RepositoryFactory(
      h.a.a<InternetConnectionProcessManager> contextProvider,
      h.a.a<RegistrationManager> localProvider,
      h.a.a<SpireDeviceStore> remoteProvider,
      h.a.a<AnalyticsManager> analyticsProvider,
      h.a.a<BluetoothPairingWorkflowController> imageProvider) {
    this.contextProvider = contextProvider;
    this.localProvider = localProvider;
    this.remoteProvider = remoteProvider;
    this.analyticsProvider = analyticsProvider;
    this.imageProvider = imageProvider;
  }

  public static RepositoryFactory create(
      h.a.a<InternetConnectionProcessManager> contextProvider,
      h.a.a<RegistrationManager> localProvider,
      h.a.a<SpireDeviceStore> remoteProvider,
      h.a.a<AnalyticsManager> analyticsProvider,
      h.a.a<BluetoothPairingWorkflowController> imageProvider) {
    return new RepositoryFactory(contextProvider, localProvider, remoteProvider, analyticsProvider, imageProvider);
  }

  /**
   * Static so it can be called with dependencies already in hand; all five go to
   * provideRegistrationController unchanged and in order.
   */
  public static RegistrationController provideRepository(InternetConnectionProcessManager context,
      RegistrationManager local, SpireDeviceStore remote, AnalyticsManager analytics,
      BluetoothPairingWorkflowController image) {
    RegistrationController controller = RegistrationModule.INSTANCE.provideRegistrationController(context, local, remote, analytics, image);
    // Passed to h_2.c with a message that a non-@Nullable @Provides method cannot return null,
    // before returning.
    h_2.c(controller, "Cannot return null from a non-@Nullable @Provides method");
    return controller;
  }

  @Override 
  public RegistrationController get() {
    // Each get() fetches all five dependencies left to right and calls the module again; nothing
    // here caches the controller.
    return  provideRepository(contextProvider.get(), localProvider.get(), remoteProvider.get(), analyticsProvider.get(), imageProvider.get());
  }
}
