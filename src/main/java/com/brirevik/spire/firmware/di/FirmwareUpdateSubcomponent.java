/*
 * Declares a Dagger subcomponent that injects FirmwareUpdateNeededActivity; its nested factory
 * creates the subcomponent from the activity instance.
 */
package com.brirevik.spire.firmware.di;

import com.brirevik.spire.firmware.ui.FirmwareUpdateNeededActivity;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent
public interface FirmwareUpdateSubcomponent extends AndroidInjector<FirmwareUpdateNeededActivity> {

    @Subcomponent.Factory
    interface FirmwareUpdateBuilder extends AndroidInjector.Factory<FirmwareUpdateNeededActivity> {
    }
}
