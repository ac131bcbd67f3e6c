/*
 * Static setters that assign an AppSettings, a SpireRemoteConnectionHandler and a
 * SpireSubscriptionHandler directly to SpireRemoteService fields, one field per setter, with no
 * checks, so a null argument is stored as given.
 */
package com.brirevik.spire.remote;

import com.brirevik.spire.prefs.AppSettings;

public final class SpireRemoteServiceInjector {
  public static void setRemoteCallbacks(SpireRemoteService instance, AppSettings remoteCallbacks) {
    instance.appSettings = remoteCallbacks;
  }

  public static void setEventHandler(SpireRemoteService instance, SpireRemoteConnectionHandler eventHandler) {
    instance.connectionHandler = eventHandler;
  }

  public static void setStateHolder(SpireRemoteService instance, SpireSubscriptionHandler subscriptionHandler) {
    instance.subscriptionHandler = subscriptionHandler;
  }
}
