/*
 * Produces a LocalProjectControl from a Moshi, a SpireWireEngineAdapter and a NativeProjectControl
 * by forwarding them to SpireModule.INSTANCE.provideLocalProjectControl. The instance path goes
 * through get, which pulls each dependency from its provider; the static provideProjectSession
 * performs the same step for callers that already hold the three objects.
 */
package com.brirevik.spire.di3;

import com.brirevik.spire.playback.SpireWireEngineAdapter;
import com.brirevik.spire.project.manager.LocalProjectControl;
import com.brirevik.spire.project.nativewrapper.NativeProjectControl;
import com.squareup.moshi.Moshi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Factory for the LocalProjectControl provided by SpireModule.
 */
public final class ProjectSessionFactory2 implements Factory<LocalProjectControl> {
    private final Provider<Moshi> moshiProvider;

    /**
     * Holds the SpireWireEngineAdapter binding, which fills the projectAdapter parameter of
     * provideProjectSession.
     */
    private final Provider<SpireWireEngineAdapter> projectStoreProvider;

    private final Provider<NativeProjectControl> projectControlProvider;

    public ProjectSessionFactory2(Provider<Moshi> moshiProvider,
            Provider<SpireWireEngineAdapter> projectStoreProvider,
            Provider<NativeProjectControl> projectControlProvider) {
        this.moshiProvider = moshiProvider;
        this.projectStoreProvider = projectStoreProvider;
        this.projectControlProvider = projectControlProvider;
    }

    /**
     * Resolves Moshi, the adapter and the native control in that order on every call. The result is
     * whatever the module returns, with no caching here.
     */
    @Override
    public LocalProjectControl get() {
        return provideProjectSession(moshiProvider.get(), projectStoreProvider.get(),
                projectControlProvider.get());
    }

    public static ProjectSessionFactory2 create(Provider<Moshi> moshiProvider,
            Provider<SpireWireEngineAdapter> projectStoreProvider,
            Provider<NativeProjectControl> projectControlProvider) {
        // The three providers keep constructor order, and because their types differ, passing them
        // in any other order does not compile.
        return new ProjectSessionFactory2(moshiProvider, projectStoreProvider, projectControlProvider);
    }

    public static LocalProjectControl provideProjectSession(Moshi moshi,
            SpireWireEngineAdapter projectAdapter, NativeProjectControl projectControl) {
        // A null result from the module raises a NullPointerException with this message, so get
        // never returns null.
        return Preconditions.checkNotNull(SpireModule.INSTANCE.provideLocalProjectControl(moshi,
                projectAdapter, projectControl), "Cannot return null from a non-@Nullable @Provides method");
    }
}
