/*
 * Builds a GenreSelectionViewModel directly through its constructor from an AnalyticsManager,
 * AppSettings, a ProjectControl and a CurrentProjectProvider. No null check wraps the result,
 * because a constructor cannot return null. Each get produces a new view model, so instances are
 * shared only if the caller keeps one.
 */
package com.brirevik.spire.app.di.presenters;

import com.brirevik.spire.analytics.manager.AnalyticsManager;
import com.brirevik.spire.prefs.AppSettings;
import com.brirevik.spire.project.model.CurrentProjectProvider;
import com.brirevik.spire.project.manager.ProjectControl;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class ControllerFactory implements Factory<GenreSelectionViewModel> {
    private final Provider<AnalyticsManager> analyticsManagerProvider;

    private final Provider<AppSettings> settingsProvider;

    private final Provider<ProjectControl> projectControlProvider;

    /**
     * Named currentProjectProvider but typed as a Provider of CurrentProjectProvider, so get calls
     * it once to obtain the object passed on to the view model.
     */
    private final Provider<CurrentProjectProvider> currentProjectProvider;

    public ControllerFactory(Provider<AnalyticsManager> analyticsManagerProvider,
            Provider<AppSettings> settingsProvider, Provider<ProjectControl> projectControlProvider,
            Provider<CurrentProjectProvider> currentProjectProvider) {

        this.analyticsManagerProvider = analyticsManagerProvider;
        this.settingsProvider = settingsProvider;
        this.projectControlProvider = projectControlProvider;
        this.currentProjectProvider = currentProjectProvider;
    }

    @Override
    public GenreSelectionViewModel get() {
        // Providers are read in constructor parameter order; the four parameter types all differ,
        // so a swapped argument fails to compile rather than wiring the wrong dependency.
        return provide(analyticsManagerProvider.get(), settingsProvider.get(), projectControlProvider.get(), currentProjectProvider.get());
    }

    public static ControllerFactory create(Provider<AnalyticsManager> analyticsManagerProvider,
            Provider<AppSettings> settingsProvider, Provider<ProjectControl> projectControlProvider,
            Provider<CurrentProjectProvider> currentProjectProvider) {
        return new ControllerFactory(analyticsManagerProvider, settingsProvider, projectControlProvider, currentProjectProvider);
    }

    public static GenreSelectionViewModel provide(AnalyticsManager analyticsManager,
            AppSettings appSettings, ProjectControl projectControl,
            CurrentProjectProvider currentProjectProvider) {
        return new GenreSelectionViewModel(analyticsManager, appSettings, projectControl, currentProjectProvider);
    }
}
