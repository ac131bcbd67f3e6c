/*
 * Supplies SpireDeviceSettings through SettingsProviders.INSTANCE.provideDeviceSettings, using a
 * Context and a SpireSubscriptionHandler from two stored providers. get() resolves both on each
 * call and passes them to provideRemote. Whether a new settings object results depends on
 * SettingsProviders, not on this class.
 */
package com.brirevik.spire.p.injection;

import android.content.Context;

import com.brirevik.spire.remote.SpireSubscriptionHandler;
import com.brirevik.spire.devicesettings.SpireDeviceSettings;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * A {@link Factory} to create {@link SpireDeviceSettings} object
 *
 */
public final class RemoteProvidesFactory implements Factory<SpireDeviceSettings> {
    private final Provider<Context> contextProvider;
    private final Provider<SpireSubscriptionHandler> remoteProvider;

    public RemoteProvidesFactory(Provider<Context> context, Provider<SpireSubscriptionHandler> remote) {
        this.contextProvider = context;
        this.remoteProvider = remote;
    }

    @Override
    public SpireDeviceSettings get() {
        return provideRemote(contextProvider.get(), remoteProvider.get());
    }

    public static RemoteProvidesFactory create(Provider<Context> context, Provider<SpireSubscriptionHandler> remote) {
        return new RemoteProvidesFactory(context, remote);
    }

    /**
     * Proxies {@link SettingsProviders#provideDeviceSettings(Context,
     * SpireSubscriptionHandler)} to factory method.
     */
    public static SpireDeviceSettings provideRemote(Context context, SpireSubscriptionHandler remote) {
        // checkNotNull turns a null result from provideDeviceSettings into an immediate
        // NullPointerException carrying this message, instead of handing null to the consumer.
        return Preconditions.checkNotNull(SettingsProviders.INSTANCE.provideDeviceSettings(context, remote), "Cannot return null from a non-@Nullable @Provides method");
    }
}
