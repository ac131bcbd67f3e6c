/*
 * Creates a RemoteProjectNotesStore from an AudioFileLoader and FileSystemUtils. get() asks the
 * two stored Providers in that order and hands their results to the store's constructor through
 * newInstance, so each call returns a new store.
 */
package com.brirevik.spire.project.repository;

import com.brirevik.spire.common.utils.FileSystemUtils;
import com.brirevik.spire.remote.AudioFileLoader;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class RemoteSessionFactory implements Factory<RemoteProjectNotesStore> {
    private final Provider<AudioFileLoader> remoteProvider;
    private final Provider<FileSystemUtils> utilsProvider;

    public RemoteSessionFactory(Provider<AudioFileLoader> provider, Provider<FileSystemUtils> provider2) {
        this.remoteProvider = provider;
        this.utilsProvider = provider2;
    }

    public static RemoteSessionFactory create(Provider<AudioFileLoader> provider, Provider<FileSystemUtils> provider2) {
        return new RemoteSessionFactory(provider, provider2);
    }

    /**
     * Calls no Provider, so the store can be built from objects already at hand. The argument
     * order follows the store's constructor.
     */
    public static RemoteProjectNotesStore newInstance(AudioFileLoader audioFileLoader, FileSystemUtils fileSystemUtils) {
        return new RemoteProjectNotesStore(audioFileLoader, fileSystemUtils);
    }

    @Override // javax.inject.Provider
    public RemoteProjectNotesStore get() {
        return newInstance(this.remoteProvider.get(), this.utilsProvider.get());
    }
}
