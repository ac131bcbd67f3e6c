/*
 * A Dagger factory that creates an AudioImportViewModel from an AudioImportManager; the provider
 * is stored at construction and queried only inside get, which then goes through newInstance, so
 * every call produces a new view model.
 */
package com.brirevik.spire.export.di;

import com.brirevik.spire.export.internal.AudioImportManager;

import javax.inject.Provider;

import dagger.internal.Factory;

public final class ProjectSessionHandleProvider
    implements Factory<AudioImportViewModel> {

    private final Provider<AudioImportManager> sessionHandleProvider;

    public ProjectSessionHandleProvider(Provider<AudioImportManager> sessionHandleProvider) {
        this.sessionHandleProvider = sessionHandleProvider;
    }

    public static ProjectSessionHandleProvider create(
        Provider<AudioImportManager> sessionHandleProvider) {
        return new ProjectSessionHandleProvider(sessionHandleProvider);
    }

    /**
     * Direct construction path for callers that already have an AudioImportManager.
     */
    public static AudioImportViewModel newInstance(
        AudioImportManager sessionHandle) {
        return new AudioImportViewModel(sessionHandle);
    }

    @Override
    public AudioImportViewModel get() {
        return newInstance(
            sessionHandleProvider.get());
    }
}
