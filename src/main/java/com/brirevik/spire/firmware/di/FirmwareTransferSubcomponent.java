package com.brirevik.spire.firmware.di;

import com.brirevik.spire.firmware.ui.FirmwareTransferAndInstallActivity;

import dagger.android.AndroidInjector;

/**
 * Same injection contract, applied only to FirmwareTransferAndInstallActivity instances.
 */
public interface FirmwareTransferSubcomponent extends AndroidInjector<FirmwareTransferAndInstallActivity> {

    interface FirmwareTransferBuilder extends AndroidInjector.Factory<FirmwareTransferAndInstallActivity> {
    }
}
