/*
 * Assembles a RemoteDiagnosticsTransferHandler by passing RemoteRequests, FileSystemUtils, an
 * AudioFileLoader and a SpireSubscriptionHandler, in that order, to
 * SpireModule.INSTANCE.provideRemoteFileTransferHandler. Instances made by create supply values
 * through get(), which resolves the four providers; the static
 * provideRemoteDiagnosticsTransferHandler does the same work for callers that already hold the
 * objects. Field names follow neither the types nor each other: remoteClient holds the
 * AudioFileLoader provider and remoteSettings the SpireSubscriptionHandler one.
 */
package com.brirevik.spire.di3;

import com.brirevik.spire.common.utils.FileSystemUtils;
import com.brirevik.spire.di.logging.RemoteDiagnosticsTransferHandler;
import com.brirevik.spire.remote.AudioFileLoader;
import com.brirevik.spire.remote.RemoteRequests;
import com.brirevik.spire.remote.SpireSubscriptionHandler;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class RemoteDiagnosticsTransferHandlerFactory implements Factory<RemoteDiagnosticsTransferHandler> {
  private final Provider<RemoteRequests> remoteService;

  private final Provider<FileSystemUtils> utils;

  private final Provider<AudioFileLoader> remoteClient;

  private final Provider<SpireSubscriptionHandler> remoteSettings;

  public RemoteDiagnosticsTransferHandlerFactory(Provider<RemoteRequests> remoteService, Provider<FileSystemUtils> utils,
      Provider<AudioFileLoader> remoteClient, Provider<SpireSubscriptionHandler> remoteSettings) {
    this.remoteService = remoteService;
    this.utils = utils;
    this.remoteClient = remoteClient;
    this.remoteSettings = remoteSettings;
  }

  public static RemoteDiagnosticsTransferHandlerFactory create(Provider<RemoteRequests> remoteService,
      Provider<FileSystemUtils> utils, Provider<AudioFileLoader> remoteClient,
      Provider<SpireSubscriptionHandler> remoteSettings) {
    return new RemoteDiagnosticsTransferHandlerFactory(remoteService, utils, remoteClient, remoteSettings);
  }

  public static RemoteDiagnosticsTransferHandler provideRemoteDiagnosticsTransferHandler(RemoteRequests service,
      FileSystemUtils utils, AudioFileLoader remoteClient,
      SpireSubscriptionHandler remoteSettings) {
    // A null result from the module is rejected with a NullPointerException rather than handed to
    // the caller.
    return Preconditions.checkNotNull(SpireModule.INSTANCE.provideRemoteFileTransferHandler(service, utils, remoteClient, remoteSettings), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public RemoteDiagnosticsTransferHandler get() {
    // Arguments are resolved left to right, so a provider that throws stops the later ones from
    // being called.
    return provideRemoteDiagnosticsTransferHandler(remoteService.get(), utils.get(), remoteClient.get(), remoteSettings.get());
  }
}
