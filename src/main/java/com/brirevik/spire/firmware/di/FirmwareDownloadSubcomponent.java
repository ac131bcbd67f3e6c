package com.brirevik.spire.firmware.di;

import com.brirevik.spire.firmware.ui.FirmwareDownloadActivity;

import dagger.android.AndroidInjector;

/**
 * Injects a FirmwareDownloadActivity; the nested factory builds one injector per activity
 * instance.
 */
public interface FirmwareDownloadSubcomponent extends AndroidInjector<FirmwareDownloadActivity> {

    interface FirmwareDownloadBuilder extends AndroidInjector.Factory<FirmwareDownloadActivity> {
    }
}
