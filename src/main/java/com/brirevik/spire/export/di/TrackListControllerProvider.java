/*
 * A Dagger factory that builds a TrackListController around a ShareProcessController; get resolves
 * the stored provider when called and passes the result to newInstance, so each call gives a
 * separate controller.
 */
package com.brirevik.spire.export.di;

import com.brirevik.spire.export.internal.ShareProcessController;

import javax.inject.Provider;

import dagger.internal.Factory;

public final class TrackListControllerProvider
    implements Factory<TrackListController> {

    /**
     * Source of the ShareProcessController, read once per get call.
     */
    private final Provider<ShareProcessController> repositoryProvider;

    public TrackListControllerProvider(Provider<ShareProcessController> repositoryProvider) {
        this.repositoryProvider = repositoryProvider;
    }

    public static TrackListControllerProvider create(Provider<ShareProcessController> repositoryProvider) {
        return new TrackListControllerProvider(repositoryProvider);
    }

    public static TrackListController newInstance(ShareProcessController repository) {
        return new TrackListController(repository);
    }

    @Override
    public TrackListController get() {
        return newInstance(repositoryProvider.get());
    }
}
