/*
 * Supplies SoundcheckSuspendActions to Dagger by passing a RemoteRequests to
 * AudioEngineModule.provideRemoteEffectChainCommands; each get asks the module again, and a null
 * result throws NullPointerException.
 */
package com.brirevik.spire.app.di.providers;

import com.brirevik.spire.audio.engine.soundcheck.SoundcheckSuspendActions;
import com.brirevik.spire.remote.RemoteRequests;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ApiFactory implements Factory<SoundcheckSuspendActions> {
    private final Provider<RemoteRequests> remoteRequestsProvider;

    public ApiFactory(Provider<RemoteRequests> remoteRequestsProvider) {
        this.remoteRequestsProvider = remoteRequestsProvider;
    }

    @Override
    public SoundcheckSuspendActions get() {
        return provide(remoteRequestsProvider.get());
    }

    public static ApiFactory create(Provider<RemoteRequests> remoteRequestsProvider) {
        return new ApiFactory(remoteRequestsProvider);
    }

    public static SoundcheckSuspendActions provide(RemoteRequests remoteRequests) {
        // checkNotNull returns its argument unchanged when it is non-null, so the caller gets
        // exactly the object the module built.
        return Preconditions.checkNotNull(AudioEngineModule.INSTANCE.provideRemoteEffectChainCommands(remoteRequests), "Cannot return null from a non-@Nullable @Provides method");
    }
}
