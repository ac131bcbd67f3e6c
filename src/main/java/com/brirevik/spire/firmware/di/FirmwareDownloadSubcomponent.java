/*
 * Declares a Dagger subcomponent that injects FirmwareDownloadActivity; its nested factory creates
 * the subcomponent from the activity instance.
 */
package com.brirevik.spire.firmware.di;

import com.brirevik.spire.firmware.ui.FirmwareDownloadActivity;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent
public interface FirmwareDownloadSubcomponent extends AndroidInjector<FirmwareDownloadActivity> {

    @Subcomponent.Factory
    interface FirmwareDownloadBuilder extends AndroidInjector.Factory<FirmwareDownloadActivity> {
    }
}
