/*
 * A Dagger factory that builds an ExportController around a ProjectImporter; get asks the stored
 * provider for the importer at call time and constructs a new controller with it on every call.
 */
package com.brirevik.spire.export.di;

import com.brirevik.spire.sharing.project.ProjectImporter;

import javax.inject.Provider;

import dagger.internal.Factory;

public final class ExportControllerProvider
    implements Factory<ExportController> {

    private final Provider<ProjectImporter> exportConfigProvider;

    public ExportControllerProvider(Provider<ProjectImporter> exportConfigProvider) {
        this.exportConfigProvider = exportConfigProvider;
    }

    public static ExportControllerProvider create(Provider<ProjectImporter> exportConfigProvider) {
        return new ExportControllerProvider(exportConfigProvider);
    }

    /**
     * Static path for callers that already hold an importer, with no provider lookup.
     */
    public static ExportController newInstance(ProjectImporter exportConfig) {
        return new ExportController(exportConfig);
    }

    @Override
    public ExportController get() {
        return newInstance(exportConfigProvider.get());
    }
}
