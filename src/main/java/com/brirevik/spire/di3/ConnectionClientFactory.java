/*
 * Builds a DiagnosticsExporter for Dagger from a Context, FileSystemUtils, a
 * RemoteDiagnosticsTransferHandler and a ConnectionStatus, passed in that order to
 * SpireModule.INSTANCE.provideDiagnosticsExporter. get() resolves the four providers and delegates
 * to the static provideConnectionClient, which can also be called directly with ready objects.
 */
package com.brirevik.spire.di3;

import android.content.Context;

import com.brirevik.spire.common.utils.FileSystemUtils;
import com.brirevik.spire.di.logging.DiagnosticsExporter;
import com.brirevik.spire.di.logging.RemoteDiagnosticsTransferHandler;
import com.brirevik.spire.remote.ConnectionStatus;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ConnectionClientFactory implements Factory<DiagnosticsExporter> {
  private final Provider<Context> context;

  private final Provider<FileSystemUtils> utils;

  private final Provider<RemoteDiagnosticsTransferHandler> client;

  private final Provider<ConnectionStatus> remoteState;

  public ConnectionClientFactory(Provider<Context> context, Provider<FileSystemUtils> utils,
      Provider<RemoteDiagnosticsTransferHandler> client,
      Provider<ConnectionStatus> remoteState) {
    this.context = context;
    this.utils = utils;
    this.client = client;
    this.remoteState = remoteState;
  }

  public static ConnectionClientFactory create(Provider<Context> context,
      Provider<FileSystemUtils> utils, Provider<RemoteDiagnosticsTransferHandler> client,
      Provider<ConnectionStatus> remoteState) {
    return new ConnectionClientFactory(context, utils, client, remoteState);
  }

  public static DiagnosticsExporter provideConnectionClient(Context context,
      FileSystemUtils utils, RemoteDiagnosticsTransferHandler client,
      ConnectionStatus remoteState) {
    // checkNotNull turns a null result from the module into a NullPointerException with this
    // message instead of returning it.
    return Preconditions.checkNotNull(SpireModule.INSTANCE.provideDiagnosticsExporter(context, utils, client, remoteState), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public DiagnosticsExporter get() {
    // Providers are resolved on every call and in parameter order, so if one throws, the later
    // ones are never asked.
    return provideConnectionClient(context.get(), utils.get(), client.get(), remoteState.get());
  }
}
