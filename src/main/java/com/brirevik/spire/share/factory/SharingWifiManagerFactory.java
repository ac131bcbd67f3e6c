/*
 * Hands five dependencies, including Android's WifiManager, to
 * ShareModule.INSTANCE.newProjectDownloader. get() resolves the stored providers and delegates to
 * the static provideTransferPlusDownloader. That method does the module call and the null check,
 * and it can be used directly with ready instances. Its ProjectImporter input is the type that
 * SharingRepositoryFactory produces in this package.
 */
package com.brirevik.spire.share.factory;

import android.net.wifi.WifiManager;

import com.brirevik.spire.common.utils.FileSystemUtils;
import com.brirevik.spire.context.di.ProjectImportLinkHandler;
import com.brirevik.spire.common.network.FileDownloader;
import com.brirevik.spire.export.internal.TransferPlusDownloader;
import com.brirevik.spire.sharing.project.ProjectImporter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Supplies a TransferPlusDownloader built by ShareModule.newProjectDownloader. The five
 * providers, including the platform WifiManager, are resolved only when get() runs.
 */
public final class SharingWifiManagerFactory implements Factory<TransferPlusDownloader> {
  private final Provider<FileDownloader> fileDownloaderProvider;

  private final Provider<FileSystemUtils> fileSystemUtilsProvider;

  private final Provider<ProjectImporter> projectImporterProvider;

  private final Provider<WifiManager> wifiManagerProvider;

  private final Provider<ProjectImportLinkHandler> projectImportLinkHandlerProvider;

  /**
   * Stores the providers without null checks. A null one surfaces as a NullPointerException only
   * when get() calls it.
   */
  public SharingWifiManagerFactory(Provider<FileDownloader> fileDownloaderProvider,
      Provider<FileSystemUtils> fileSystemUtilsProvider, Provider<ProjectImporter> projectImporterProvider,
      Provider<WifiManager> wifiManagerProvider,
      Provider<ProjectImportLinkHandler> projectImportLinkHandlerProvider) {
    this.fileDownloaderProvider = fileDownloaderProvider;
    this.fileSystemUtilsProvider = fileSystemUtilsProvider;
    this.projectImporterProvider = projectImporterProvider;
    this.wifiManagerProvider = wifiManagerProvider;
    this.projectImportLinkHandlerProvider = projectImportLinkHandlerProvider;
  }

  @Override
  public TransferPlusDownloader get() {
    // Resolved left to right: downloader, file system utils, importer, WifiManager, then link
    // handler. If one throws, the later providers are not asked and nothing is built.
    return provideTransferPlusDownloader(fileDownloaderProvider.get(), fileSystemUtilsProvider.get(), projectImporterProvider.get(), wifiManagerProvider.get(), projectImportLinkHandlerProvider.get());
  }

  public static SharingWifiManagerFactory create(Provider<FileDownloader> fileDownloaderProvider,
      Provider<FileSystemUtils> fileSystemUtilsProvider, Provider<ProjectImporter> projectImporterProvider,
      Provider<WifiManager> wifiManagerProvider,
      Provider<ProjectImportLinkHandler> projectImportLinkHandlerProvider) {
    return new SharingWifiManagerFactory(fileDownloaderProvider, fileSystemUtilsProvider, projectImporterProvider, wifiManagerProvider, projectImportLinkHandlerProvider);
  }

  public static TransferPlusDownloader provideTransferPlusDownloader(
      FileDownloader fileDownloader, FileSystemUtils fileSystemUtils,
      ProjectImporter projectImporter, WifiManager wifiManager,
      ProjectImportLinkHandler projectImportLinkHandler) {
    // A null result from newProjectDownloader becomes a NullPointerException with this message, so
    // callers never receive null.
    return Preconditions.checkNotNull(ShareModule.INSTANCE.newProjectDownloader(fileDownloader, fileSystemUtils, projectImporter, wifiManager, projectImportLinkHandler), "Cannot return null from a non-@Nullable @Provides method");
  }
}
