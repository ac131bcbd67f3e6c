package com.brirevik.spire.p.injection;

import com.brirevik.spire.settings.NonPersistentSettings;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * A {@link Factory} to create {@link NonPersistentSettings} object
 *
 */
public final class AppProvidesFactory implements Factory<NonPersistentSettings> {
    @Override
    public NonPersistentSettings get() {
        return provideApp();
    }

    /**
     * Returns the shared {@link AppProvidesFactory} instance
     */
    public static AppProvidesFactory getInstance() {
        // The holder class loads on first call, so the shared instance is created lazily and once.
        return Holder.instance;
    }

    /**
     * Proxies {@link SettingsProviders#provideNonPersistentSettings()} to factory method.
     */
    public static NonPersistentSettings provideApp() {
        // A null from the provider method throws NullPointerException here instead of being
        // injected.
        return Preconditions.checkNotNull(SettingsProviders.INSTANCE.provideNonPersistentSettings(), "Cannot return null from a non-@Nullable @Provides method");
    }

    private static final class Holder { 
        private static final AppProvidesFactory instance = new AppProvidesFactory();
    }
}
