/*
 * Supplies a ClipFileChecker by handing a FileSystemUtils from its provider to
 * SpireModule.provideProjectFileStore on each get call, and turns a null module result into
 * NullPointerException.
 */
package com.brirevik.spire.di3;

import com.brirevik.spire.common.utils.FileSystemUtils;
import com.brirevik.spire.project.utils.ClipFileChecker;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ProjectFileUtilsFactory implements Factory<ClipFileChecker> {
  /**
   * Source of the FileSystemUtils passed to the module on every get call.
   */
  private final Provider<FileSystemUtils> threadUtilsProvider;

  public ProjectFileUtilsFactory(Provider<FileSystemUtils> threadUtilsProvider) {
    this.threadUtilsProvider = threadUtilsProvider;
  }

  public static ProjectFileUtilsFactory create(Provider<FileSystemUtils> threadUtilsProvider) {
    return new ProjectFileUtilsFactory(threadUtilsProvider);
  }

  public static ClipFileChecker provideProjectFileUtils(FileSystemUtils threadUtils) {
    return Preconditions.checkNotNull(SpireModule.INSTANCE.provideProjectFileStore(threadUtils), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public ClipFileChecker get() {
    // Nothing is cached here: each call asks the provider again and builds through the module
    // again.
    return provideProjectFileUtils(threadUtilsProvider.get());
  }
}
