/*
 * Assembles a SpireService from five dependencies: the Application, a RegistrationController, a
 * PairingAndConnectionManager, AnalyticsSettings and a SecretFirmwareTestingArea. Each dependency
 * comes from its own Provider held in a final field. get() resolves all five on each call and
 * forwards them, in constructor order, to newInstance. newInstance calls the SpireService
 * constructor with new, so this class never shares one service between calls. The static create
 * method only wraps the constructor and does not touch the providers.
 */
package com.brirevik.spire.o.service;

import android.app.Application;

import com.brirevik.spire.analytics.prefs.AnalyticsSettings;
import com.brirevik.spire.connection.manager.PairingAndConnectionManager;
import com.brirevik.spire.firmware.repository.SecretFirmwareTestingArea;
import com.brirevik.spire.registration.RegistrationController;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class ServiceFactory implements Factory<SpireService> {
    private final Provider<Application> applicationProvider;
    private final Provider<RegistrationController> settingsProvider;
    private final Provider<PairingAndConnectionManager> deviceProvider;
    private final Provider<AnalyticsSettings> storageProvider;
    private final Provider<SecretFirmwareTestingArea> sessionProvider;

    public ServiceFactory(Provider<Application> application, Provider<RegistrationController> settings, Provider<PairingAndConnectionManager> device, Provider<AnalyticsSettings> storage, Provider<SecretFirmwareTestingArea> session) {
        this.applicationProvider = application;
        this.settingsProvider = settings;
        this.deviceProvider = device;
        this.storageProvider = storage;
        this.sessionProvider = session;
    }

    @Override
    public SpireService get() {
        // settingsProvider yields the RegistrationController, deviceProvider the
        // PairingAndConnectionManager, storageProvider the AnalyticsSettings and sessionProvider
        // the SecretFirmwareTestingArea. Because all five types differ, passing them in the wrong
        // order would not compile.
        return newInstance(applicationProvider.get(), settingsProvider.get(), deviceProvider.get(), storageProvider.get(), sessionProvider.get());
    }

    public static ServiceFactory create(Provider<Application> application, Provider<RegistrationController> settings, Provider<PairingAndConnectionManager> device, Provider<AnalyticsSettings> storage, Provider<SecretFirmwareTestingArea> session) {
        return new ServiceFactory(application, settings, device, storage, session);
    }

    /**
     * Proxies {@link SpireService#SpireService SpireService(Application,
     * RegistrationController, PairingAndConnectionManager, AnalyticsSettings,
     * SecretFirmwareTestingArea)} to factory method.
     */
    public static SpireService newInstance(Application application, RegistrationController settings, PairingAndConnectionManager device, AnalyticsSettings storage, SecretFirmwareTestingArea session) {
        return new SpireService(application, settings, device, storage, session);
    }
}
