/*
 * Static setters that write dependencies straight into the debugSettings and deviceStore fields of
 * RegistrationActivity, which must be visible within this package for the assignments to compile.
 */
package com.brirevik.spire.registration.ui;

import com.brirevik.spire.devicesettings.DebugSettings;
import com.brirevik.spire.remote.devices.SpireDeviceStore;

public final class RegistrationActivityInjector {

  public static void setRegistrationHandler(RegistrationActivity instance, DebugSettings debugSettings) {
    instance.debugSettings = debugSettings;
  }

  public static void setRemoteClient(RegistrationActivity instance, SpireDeviceStore remoteClient) {
    instance.deviceStore = remoteClient;
  }
}
