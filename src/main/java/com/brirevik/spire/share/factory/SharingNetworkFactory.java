/*
 * Holds a Context provider and a FileSystemUtils provider and resolves both in get(), forwarding
 * the values to the static provideImportIdentifierResolver. Callers that already have both objects
 * can call that static method directly and skip the providers.
 */
package com.brirevik.spire.share.factory;

import android.content.Context;

import com.brirevik.spire.common.utils.FileSystemUtils;
import com.brirevik.spire.q.importing.ImportIdentifierResolver;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Supplies an ImportIdentifierResolver built by ShareModule.newFileStorage from a Context and
 * FileSystemUtils.
 */
public final class SharingNetworkFactory implements Factory<ImportIdentifierResolver> {
  private final Provider<Context> contextProvider;

  private final Provider<FileSystemUtils> fileSystemUtilsProvider;

  public SharingNetworkFactory(Provider<Context> contextProvider,
      Provider<FileSystemUtils> fileSystemUtilsProvider) {
    this.contextProvider = contextProvider;
    this.fileSystemUtilsProvider = fileSystemUtilsProvider;
  }

  @Override
  public ImportIdentifierResolver get() {
    // Context is requested before FileSystemUtils. Each get() queries both providers again, so
    // whether instances are shared across calls depends on the providers.
    return provideImportIdentifierResolver(contextProvider.get(), fileSystemUtilsProvider.get());
  }

  public static SharingNetworkFactory create(Provider<Context> contextProvider,
      Provider<FileSystemUtils> fileSystemUtilsProvider) {
    return new SharingNetworkFactory(contextProvider, fileSystemUtilsProvider);
  }

  public static ImportIdentifierResolver provideImportIdentifierResolver(Context context,
      FileSystemUtils fileSystemUtils) {
    // The module method called here is newFileStorage. A null return becomes a
    // NullPointerException with this message rather than a null result.
    return Preconditions.checkNotNull(ShareModule.INSTANCE.newFileStorage(context, fileSystemUtils), "Cannot return null from a non-@Nullable @Provides method");
  }
}
