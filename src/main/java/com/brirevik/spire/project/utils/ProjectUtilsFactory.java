/*
 * Creates a new ProjectUtils around a Moshi on each request. get() resolves the Moshi provider at
 * call time and hands the value to provideProjectUtils, which callers that already hold a Moshi
 * can call directly.
 */
package com.brirevik.spire.project.utils;

import com.squareup.moshi.Moshi;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class ProjectUtilsFactory implements Factory<ProjectUtils> {
  private final Provider<Moshi> moshiProvider;

  public ProjectUtilsFactory(Provider<Moshi> moshiProvider) {
    this.moshiProvider = moshiProvider;
  }

  @Override
  public ProjectUtils get() {
    return provideProjectUtils(moshiProvider.get());
  }

  public static ProjectUtilsFactory create(Provider<Moshi> moshiProvider) {
    return new ProjectUtilsFactory(moshiProvider);
  }

  public static ProjectUtils provideProjectUtils(Moshi moshi) {
    return new ProjectUtils(moshi);
  }
}
