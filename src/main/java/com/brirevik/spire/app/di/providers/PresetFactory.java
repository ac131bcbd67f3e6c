package com.brirevik.spire.app.di.providers;

import com.brirevik.spire.di.session.remote.MasterAssistantState;
import com.brirevik.spire.remote.SpireSubscriptionHandler;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Provides MasterAssistantState from the subscription handler through AudioEngineModule, asking
 * again on every get().
 */
public final class PresetFactory implements Factory<MasterAssistantState> {
    private final Provider<SpireSubscriptionHandler> subscriptionHandlerProvider;

    public PresetFactory(Provider<SpireSubscriptionHandler> subscriptionHandlerProvider) {
        this.subscriptionHandlerProvider = subscriptionHandlerProvider;
    }

    @Override
    public MasterAssistantState get() {
        return provide(subscriptionHandlerProvider.get());
    }

    public static PresetFactory create(Provider<SpireSubscriptionHandler> subscriptionHandlerProvider) {
        return new PresetFactory(subscriptionHandlerProvider);
    }

    /**
     * A null from the module throws an exception with the message below instead of being injected.
     */
    public static MasterAssistantState provide(SpireSubscriptionHandler spireSubscriptionHandler) {
        return Preconditions.checkNotNull(AudioEngineModule.INSTANCE.provideAudioEngineListener(spireSubscriptionHandler), "Cannot return null from a non-@Nullable @Provides method");
    }
}
