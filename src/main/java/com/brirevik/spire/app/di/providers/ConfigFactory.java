/*
 * Supplies RemoteEventSource to Dagger by passing a SpireSubscriptionHandler to
 * AudioEngineModule.provideEffectChainListener. The handler is fetched on each get, so each source
 * is built from whatever handler the provider yields at that moment.
 */
package com.brirevik.spire.app.di.providers;

import com.brirevik.spire.audio.engine.soundcheck.RemoteEventSource;
import com.brirevik.spire.remote.SpireSubscriptionHandler;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ConfigFactory implements Factory<RemoteEventSource> {
    private final Provider<SpireSubscriptionHandler> subscriptionHandlerProvider;

    public ConfigFactory(Provider<SpireSubscriptionHandler> subscriptionHandlerProvider) {
        this.subscriptionHandlerProvider = subscriptionHandlerProvider;
    }

    @Override
    public RemoteEventSource get() {
        return provide(subscriptionHandlerProvider.get());
    }

    public static ConfigFactory create(Provider<SpireSubscriptionHandler> subscriptionHandlerProvider) {
        return new ConfigFactory(subscriptionHandlerProvider);
    }

    public static RemoteEventSource provide(SpireSubscriptionHandler spireSubscriptionHandler) {
        // checkNotNull rejects a null module result with NullPointerException and otherwise
        // returns it unchanged.
        return Preconditions.checkNotNull(AudioEngineModule.INSTANCE.provideEffectChainListener(spireSubscriptionHandler), "Cannot return null from a non-@Nullable @Provides method");
    }
}
