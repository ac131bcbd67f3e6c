/*
 * Static setters that assign dependencies directly to ProjectListActivity's package-visible
 * fields, with one method per field. Nothing is validated, so a null argument is stored as null,
 * and a second call to the same method replaces the earlier value.
 */
package com.brirevik.spire.project.ui;

import com.brirevik.spire.common.utils.FileSystemUtils;
import com.brirevik.spire.project.manager.DiskCleanupBackgroundJob;
import com.brirevik.spire.remote.devices.SpireDeviceStore;

import dagger.android.DispatchingAndroidInjector;

/**
 * Fires injection into {@link ProjectListActivity}.
 */
public final class ProjectListActivityInjector {

    public static void injectProjectListPresenterFactory(ProjectListActivity activity, DiskCleanupBackgroundJob diskCleanupBackgroundJob) {
        activity.diskCleanupBackgroundJob = diskCleanupBackgroundJob;
    }

    public static void injectRemoteSyncManager(ProjectListActivity activity, SpireDeviceStore store) {
        activity.spireDeviceStore = store;
    }

    public static void injectProjectListSorter(ProjectListActivity activity, FileSystemUtils utils) {
        activity.fileSystemUtils = utils;
    }

    /**
     * Writes the activity's androidInjector field the same way ProjectActivityInjector does for
     * ProjectActivity.
     */
    public static void injectAndroidInjector(ProjectListActivity activity, DispatchingAndroidInjector<Object> injector) {
        activity.androidInjector = injector;
    }

}
