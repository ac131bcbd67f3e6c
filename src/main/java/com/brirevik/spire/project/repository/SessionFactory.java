/*
 * Builds a ProjectSyncer from file system utilities plus remote and local stores for project
 * audio, metadata and notes. The six Providers are stored untouched at construction. Each get()
 * resolves them once, in field order, and passes the results to the ProjectSyncer constructor
 * through newInstance, giving a new syncer per call.
 */
package com.brirevik.spire.project.repository;

import com.brirevik.spire.common.utils.FileSystemUtils;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class SessionFactory implements Factory<ProjectSyncer> {
    private final Provider<FileSystemUtils> utilsProvider;
    /**
     * Field names differ from their types. settingsProvider yields RemoteProjectAudioRepository,
     * storeProvider and cacheProvider yield the remote and local metadata stores, and
     * serviceProvider and bundleProvider yield the remote and local notes stores.
     */
    private final Provider<RemoteProjectAudioRepository> settingsProvider;
    private final Provider<RemoteProjectMetadataStore> storeProvider;
    private final Provider<LocalProjectMetadataStore> cacheProvider;
    private final Provider<RemoteProjectNotesStore> serviceProvider;
    private final Provider<LocalProjectNotesStore> bundleProvider;

    public SessionFactory(Provider<FileSystemUtils> provider, Provider<RemoteProjectAudioRepository> provider2, Provider<RemoteProjectMetadataStore> provider3, Provider<LocalProjectMetadataStore> provider4, Provider<RemoteProjectNotesStore> provider5, Provider<LocalProjectNotesStore> provider6) {
        this.utilsProvider = provider;
        this.settingsProvider = provider2;
        this.storeProvider = provider3;
        this.cacheProvider = provider4;
        this.serviceProvider = provider5;
        this.bundleProvider = provider6;
    }

    public static SessionFactory create(Provider<FileSystemUtils> provider, Provider<RemoteProjectAudioRepository> provider2, Provider<RemoteProjectMetadataStore> provider3, Provider<LocalProjectMetadataStore> provider4, Provider<RemoteProjectNotesStore> provider5, Provider<LocalProjectNotesStore> provider6) {
        return new SessionFactory(provider, provider2, provider3, provider4, provider5, provider6);
    }

    /**
     * Remote and local arguments alternate, metadata first and then notes, matching the
     * ProjectSyncer constructor order. Keep that order when changing either signature, and note
     * that nothing here checks the arguments for null.
     */
    public static ProjectSyncer newInstance(FileSystemUtils fileSystemUtils, RemoteProjectAudioRepository remoteProjectAudioRepository, RemoteProjectMetadataStore remoteProjectMetadataStore, LocalProjectMetadataStore localProjectMetadataStore, RemoteProjectNotesStore remoteProjectNotesStore, LocalProjectNotesStore localProjectNotesStore) {
        return new ProjectSyncer(fileSystemUtils, remoteProjectAudioRepository, remoteProjectMetadataStore, localProjectMetadataStore, remoteProjectNotesStore, localProjectNotesStore);
    }

    @Override // javax.inject.Provider
    public ProjectSyncer get() {
        // Evaluated left to right, so FileSystemUtils is resolved first; an exception from any
        // Provider leaves the later stores unrequested and no ProjectSyncer is built.
        return newInstance(this.utilsProvider.get(), this.settingsProvider.get(), this.storeProvider.get(), this.cacheProvider.get(), this.serviceProvider.get(), this.bundleProvider.get());
    }
}
