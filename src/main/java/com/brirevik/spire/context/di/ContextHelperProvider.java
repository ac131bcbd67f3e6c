/*
 * A Dagger factory that builds a ProjectImportLinkHandler from an injected Context; get pulls a
 * Context from the stored provider and passes it to newInstance, so each call yields a new
 * handler.
 */
package com.brirevik.spire.context.di;

import android.content.Context;

import javax.inject.Provider;

import dagger.internal.Factory;

public final class ContextHelperProvider implements Factory<ProjectImportLinkHandler> {
  private final Provider<Context> contextProvider;

  public ContextHelperProvider(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  public static ContextHelperProvider create(Provider<Context> contextProvider) {
    return new ContextHelperProvider(contextProvider);
  }

  /**
   * Static builder that skips the provider, for callers that already hold a Context.
   */
  public static ProjectImportLinkHandler newInstance(Context context) {
    return new ProjectImportLinkHandler(context);
  }

  @Override
  public ProjectImportLinkHandler get() {
    return newInstance(contextProvider.get());
  }
}
