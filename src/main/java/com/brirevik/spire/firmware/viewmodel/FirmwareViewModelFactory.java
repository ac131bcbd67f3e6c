/*
 * Produces a FirmwareDownloadViewModel by constructing it around the FirmwareManager obtained from
 * one provider, which is asked again on every get(). There is no null check, since the result is a
 * constructor expression.
 */
package com.brirevik.spire.firmware.viewmodel;

import com.brirevik.spire.firmware.manager.FirmwareManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FirmwareViewModelFactory implements Factory<FirmwareDownloadViewModel> {

    private final Provider<FirmwareManager> firmwareControllerProvider;

    public FirmwareViewModelFactory(Provider<FirmwareManager> firmwareControllerProvider) {
        this.firmwareControllerProvider = firmwareControllerProvider;
    }

    @Override
    public FirmwareDownloadViewModel get() {
        return newFirmwareViewModel(firmwareControllerProvider.get());
    }

    public static FirmwareViewModelFactory create(Provider<FirmwareManager> firmwareControllerProvider) {
        return new FirmwareViewModelFactory(firmwareControllerProvider);
    }

    /**
     * Static path for callers that already hold a FirmwareManager; the argument is passed through
     * unchecked.
     */
    public static FirmwareDownloadViewModel newFirmwareViewModel(FirmwareManager firmwareController) {
        return new FirmwareDownloadViewModel(firmwareController);
    }
}
