/*
 * Builds DebugSettings objects from a Context and a NonPersistentSettingsHolder, using two
 * providers that are stored once at construction. get() resolves both providers on every call and
 * hands the values to newInstance, which calls the DebugSettings constructor directly, so each
 * get() yields a new object.
 */
package com.brirevik.spire.devicesettings;

import android.content.Context;

import com.brirevik.spire.settings.NonPersistentSettingsHolder;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class StoreFactory implements Factory<DebugSettings> {
    private final Provider<Context> contextProvider;
    private final Provider<NonPersistentSettingsHolder> settingsProvider;

    public StoreFactory(Provider<Context> context, Provider<NonPersistentSettingsHolder> settings) {
        this.contextProvider = context;
        this.settingsProvider = settings;
    }

    @Override
    public DebugSettings get() {
        // The Context is resolved before the settings holder, in the same order as the
        // constructor's arguments.
        return newInstance(contextProvider.get(), settingsProvider.get());
    }

    public static StoreFactory create(Provider<Context> context, Provider<NonPersistentSettingsHolder> settings) {
        return new StoreFactory(context, settings);
    }

    /**
     * Proxies {@link DebugSettings#DebugSettings DebugSettings(Context,
     * NonPersistentSettingsHolder)} to factory method.
     */
    public static DebugSettings newInstance(Context context, NonPersistentSettingsHolder settings) {
        return new DebugSettings(context, settings);
    }
}
