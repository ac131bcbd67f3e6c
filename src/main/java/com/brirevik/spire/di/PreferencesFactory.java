/*
 * Produces FileSystemUtils by passing a Context to AppModule.INSTANCE.provideFileSystemUtils.
 * get() resolves the Context provider afresh on each call and delegates to the static method.
 */
package com.brirevik.spire.di;

import android.content.Context;

import com.brirevik.spire.common.utils.FileSystemUtils;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class PreferencesFactory implements Factory<FileSystemUtils> {
  private final Provider<Context> contextProvider;

  public PreferencesFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  public static PreferencesFactory create(Provider<Context> contextProvider) {
    return new PreferencesFactory(contextProvider);
  }

  public static FileSystemUtils provideUtils(Context context) {
    // If the module returns null, this throws here with this message, so injected FileSystemUtils
    // is never null.
    return Preconditions.checkNotNull(AppModule.INSTANCE.provideFileSystemUtils(context), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public FileSystemUtils get() {
    return provideUtils(contextProvider.get());
  }
}
