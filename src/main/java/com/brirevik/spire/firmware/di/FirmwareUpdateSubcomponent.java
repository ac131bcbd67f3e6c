package com.brirevik.spire.firmware.di;

import com.brirevik.spire.firmware.ui.FirmwareUpdateNeededActivity;

import dagger.android.AndroidInjector;

/**
 * Same injection contract, applied only to FirmwareUpdateNeededActivity instances.
 */
public interface FirmwareUpdateSubcomponent extends AndroidInjector<FirmwareUpdateNeededActivity> {

    interface FirmwareUpdateBuilder extends AndroidInjector.Factory<FirmwareUpdateNeededActivity> {
    }
}
