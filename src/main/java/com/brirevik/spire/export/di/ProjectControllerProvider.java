/*
 * A Dagger factory that builds a ProjectController from three dependencies: a
 * ShareProcessController, an InternetConnectionChecker and a ConnectionSignalSource. The providers
 * are captured once in the constructor and not resolved until get. Each get call reads a current
 * value from every provider and passes the three to newInstance, which creates a new controller
 * each time.
 */
package com.brirevik.spire.export.di;

import com.brirevik.spire.network.connection.InternetConnectionChecker;
import com.brirevik.spire.export.internal.ShareProcessController;
import com.brirevik.spire.network.data.connectivity.ConnectionSignalSource;

import javax.inject.Provider;

import dagger.internal.Factory;

public final class ProjectControllerProvider
    implements Factory<ProjectController> {

    /**
     * repositoryProvider supplies the ShareProcessController, settingsProvider the
     * InternetConnectionChecker, and networkDataProvider the ConnectionSignalSource.
     */
    private final Provider<ShareProcessController> repositoryProvider;
    private final Provider<InternetConnectionChecker> settingsProvider;
    private final Provider<ConnectionSignalSource> networkDataProvider;

    public ProjectControllerProvider(Provider<ShareProcessController> repositoryProvider,
                                     Provider<InternetConnectionChecker> settingsProvider,
                                     Provider<ConnectionSignalSource> networkDataProvider) {
        this.repositoryProvider = repositoryProvider;
        this.settingsProvider = settingsProvider;
        this.networkDataProvider = networkDataProvider;
    }

    public static ProjectControllerProvider create(Provider<ShareProcessController> repositoryProvider,
                                                   Provider<InternetConnectionChecker> settingsProvider,
                                                   Provider<ConnectionSignalSource> networkDataProvider) {
        return new ProjectControllerProvider(repositoryProvider, settingsProvider, networkDataProvider);
    }

    public static ProjectController newInstance(ShareProcessController repository, InternetConnectionChecker checkSettings,
                                                ConnectionSignalSource connectionDataSource) {
        return new ProjectController(repository, checkSettings, connectionDataSource);
    }

    @Override
    public ProjectController get() {
        // Providers are read left to right, matching the parameter order of newInstance and the
        // ProjectController constructor.
        return newInstance(repositoryProvider.get(), settingsProvider.get(), networkDataProvider.get());
    }
}
