/*
 * Supplies a LocalProjectNotesStore built from FileSystemUtils. The single Provider is held until
 * get(), which resolves it and constructs a new store on each call.
 */
package com.brirevik.spire.project.repository;

import com.brirevik.spire.common.utils.FileSystemUtils;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class UtilsBoundServiceFactory implements Factory<LocalProjectNotesStore> {
    private final Provider<FileSystemUtils> utilsProvider;

    public UtilsBoundServiceFactory(Provider<FileSystemUtils> provider) {
        this.utilsProvider = provider;
    }

    public static UtilsBoundServiceFactory create(Provider<FileSystemUtils> provider) {
        return new UtilsBoundServiceFactory(provider);
    }

    /**
     * Builds the store directly from an existing FileSystemUtils without going through any
     * Provider.
     */
    public static LocalProjectNotesStore newInstance(FileSystemUtils fileSystemUtils) {
        return new LocalProjectNotesStore(fileSystemUtils);
    }

    @Override // javax.inject.Provider
    public LocalProjectNotesStore get() {
        return newInstance(this.utilsProvider.get());
    }
}
