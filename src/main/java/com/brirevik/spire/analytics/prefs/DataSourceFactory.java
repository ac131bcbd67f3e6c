/*
 * Dagger factory that builds a new AnalyticsSettings from a Context on every get call; the static
 * provide does the same building for callers that already hold a Context instead of a Provider.
 */
package com.brirevik.spire.analytics.prefs;

import android.content.Context;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class DataSourceFactory implements Factory<AnalyticsSettings> {
    private final Provider<Context> contextProvider;

    public DataSourceFactory(Provider<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    @Override
    public AnalyticsSettings get() {
        return provide(contextProvider.get());
    }

    public static DataSourceFactory create(Provider<Context> contextProvider) {
        return new DataSourceFactory(contextProvider);
    }

    public static AnalyticsSettings provide(Context context) {
        return new AnalyticsSettings(context);
    }
}
