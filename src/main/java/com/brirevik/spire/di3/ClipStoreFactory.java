/*
 * Supplies a DiskCleanupBackgroundJob by resolving a FileSystemUtils and a Moshi and handing them
 * to SpireModule.INSTANCE.provideLocalProjectRepository; get does the resolving, while
 * provideSession accepts instances that are already built.
 */
package com.brirevik.spire.di3;

import com.brirevik.spire.common.utils.FileSystemUtils;
import com.brirevik.spire.project.manager.DiskCleanupBackgroundJob;
import com.squareup.moshi.Moshi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Factory for the DiskCleanupBackgroundJob provided by SpireModule.
 */
public final class ClipStoreFactory implements Factory<DiskCleanupBackgroundJob> {
    private final Provider<FileSystemUtils> utilsProvider;

    private final Provider<Moshi> moshiProvider;

    public ClipStoreFactory(Provider<FileSystemUtils> utilsProvider,
            Provider<Moshi> moshiProvider) {
        this.utilsProvider = utilsProvider;
        this.moshiProvider = moshiProvider;
    }

    @Override
    public DiskCleanupBackgroundJob get() {
        return provideSession(utilsProvider.get(), moshiProvider.get());
    }

    public static ClipStoreFactory create(Provider<FileSystemUtils> utilsProvider,
            Provider<Moshi> moshiProvider) {
        // Each call yields a new factory wrapping the same two providers, and neither provider is
        // touched until get runs.
        return new ClipStoreFactory(utilsProvider, moshiProvider);
    }

    public static DiskCleanupBackgroundJob provideSession(FileSystemUtils utils,
            Moshi moshi) {
        // If the module returns null, checkNotNull throws a NullPointerException with the given
        // message rather than letting get return null.
        return Preconditions.checkNotNull(SpireModule.INSTANCE.provideLocalProjectRepository(utils, moshi),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
