/*
 * Declares a Dagger subcomponent that injects FirmwareTransferAndInstallActivity; its nested
 * factory creates the subcomponent from the activity instance.
 */
package com.brirevik.spire.firmware.di;

import com.brirevik.spire.firmware.ui.FirmwareTransferAndInstallActivity;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent
public interface FirmwareTransferSubcomponent extends AndroidInjector<FirmwareTransferAndInstallActivity> {

    @Subcomponent.Factory
    interface FirmwareTransferBuilder extends AndroidInjector.Factory<FirmwareTransferAndInstallActivity> {
    }
}
