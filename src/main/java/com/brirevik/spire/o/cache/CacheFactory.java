/*
 * Supplies RegistrationManager objects. get() pulls a RegistrationApi from cacheProvider and an
 * AnalyticsManager from repositoryProvider, then passes them to newInstance, which calls the
 * RegistrationManager constructor. Nothing is cached here, so every get() builds a new manager.
 * The static create method and the public constructor both produce an equivalent factory.
 */
package com.brirevik.spire.o.cache;

import com.brirevik.spire.analytics.manager.AnalyticsManager;
import com.brirevik.spire.registration.api.RegistrationApi;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * A {@link Factory} to create {@link RegistrationManager} object
 *
 */
public final class CacheFactory implements Factory<RegistrationManager> {
    private final Provider<RegistrationApi> cacheProvider;
    private final Provider<AnalyticsManager> repositoryProvider;

    public CacheFactory(Provider<RegistrationApi> cache, Provider<AnalyticsManager> repository) {
        this.cacheProvider = cache;
        this.repositoryProvider = repository;
    }

    @Override
    public RegistrationManager get() {
        return newInstance(cacheProvider.get(), repositoryProvider.get());
    }

    /**
     * Static counterpart of the constructor; the providers are only stored here and are not
     * queried until get() runs.
     */
    public static CacheFactory create(Provider<RegistrationApi> cache,
                                      Provider<AnalyticsManager> repository) {
        return new CacheFactory(cache, repository);
    }

    /**
     * Proxies {@link RegistrationManager#RegistrationManager
     * RegistrationManager(RegistrationApi, AnalyticsManager)} to factory method.
     */
    public static RegistrationManager newInstance(
            RegistrationApi cache,
            AnalyticsManager repository) {
        return new RegistrationManager(cache, repository);
    }
}
