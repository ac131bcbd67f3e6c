/*
 * Supplies KeepScreenAwakeSettings by calling
 * SettingsProviders.INSTANCE.provideKeepScreenAwakeSettings with a Context from the stored
 * provider. get() resolves the Context on each call and routes it through provideStore.
 * provideStore can also be called directly when a Context is already at hand.
 */
package com.brirevik.spire.p.injection;

import android.content.Context;

import com.brirevik.spire.devicesettings.KeepScreenAwakeSettings;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * A {@link Factory} to create {@link KeepScreenAwakeSettings} object
 *
 */
public final class ContextProvidesFactory implements Factory<KeepScreenAwakeSettings> {
    private final Provider<Context> contextProvider;

    public ContextProvidesFactory(Provider<Context> context) {
        this.contextProvider = context;
    }

    @Override
    public KeepScreenAwakeSettings get() {
        return provideStore(contextProvider.get());
    }

    public static ContextProvidesFactory create(Provider<Context> context) {
        return new ContextProvidesFactory(context);
    }

    /**
     * Proxies {@link SettingsProviders#provideKeepScreenAwakeSettings(Context)} to factory method.
     */
    public static KeepScreenAwakeSettings provideStore(Context context) {
        // Preconditions.checkNotNull throws a NullPointerException with this message if the
        // provider method returns null, so callers never receive null.
        return Preconditions.checkNotNull(SettingsProviders.INSTANCE.provideKeepScreenAwakeSettings(context), "Cannot return null from a non-@Nullable @Provides method");
    }
}
