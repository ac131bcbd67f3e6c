/*
 * Dagger bindings that assemble the registration stack: a singleton RegistrationController built
 * from five injected collaborators, a Retrofit qualified as "registration" whose RegistrationApi
 * proxy is what RegistrationManager calls, and an unscoped LiveData that narrows the controller's
 * state down to the registration state. Any consumer of the Retrofit must ask for it with the same
 * name qualifier, or Dagger will not match it to this binding.
 */
package com.brirevik.spire.di.repository.factory

import androidx.lifecycle.LiveData
import androidx.lifecycle.map
import dagger.Module
import dagger.Provides
import javax.inject.Named
import javax.inject.Singleton
import com.brirevik.spire.analytics.manager.AnalyticsManager
import com.brirevik.spire.connection.manager.BluetoothPairingWorkflowController
import com.brirevik.spire.network.connection.InternetConnectionProcessManager
import com.brirevik.spire.registration.api.RegistrationApi
import com.brirevik.spire.registration.RegistrationController
import com.brirevik.spire.registration.RegistrationController.RegistrationControllerState
import com.brirevik.spire.o.cache.RegistrationManager
import com.brirevik.spire.remote.devices.SpireDeviceStore
import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import com.squareup.moshi.Moshi
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

@Module
object RegistrationModule {
    /**
     * Singleton scope means every injection site shares one controller and therefore one state
     * stream.
     */
    @Provides
    @Singleton
    fun provideRegistrationController(
        internetConnectionProcessManager: InternetConnectionProcessManager,
        registrationManager: RegistrationManager,
        spireDevicesRepository: SpireDeviceStore,
        analyticsManager: AnalyticsManager,
        bluetoothPairingWorkflowController: BluetoothPairingWorkflowController
    ) = RegistrationController(
        internetConnectionProcessManager,
        registrationManager,
        spireDevicesRepository,
        analyticsManager,
        bluetoothPairingWorkflowController
    )

    /**
     * Named, because the firmware module provides a Retrofit of its own for another server. The
     * system property spire.registration.url points it at another server (e.g. a stand-in).
     */
    @Provides
    @Singleton
    @Named("registration")
    fun provideRetrofit(builder: OkHttpClient.Builder, moshi: Moshi): Retrofit = Retrofit.Builder()
        .baseUrl(System.getProperty("spire.registration.url", "https://authorization.vendor.example/api/"))
        .addConverterFactory(MoshiConverterFactory.create(moshi))
        .addCallAdapterFactory(CoroutineCallAdapterFactory())
        .client(builder.build())
        .build()

    /**
     * The proxy inherits the Moshi converter and coroutine call adapter of the qualified Retrofit,
     * which is why RegistrationManager awaits the result of register.
     */
    @Provides
    @Singleton
    fun provideRegistrationService(@Named("registration") retrofit: Retrofit): RegistrationApi =
        retrofit.create(RegistrationApi::class.java)

    /**
     * Unscoped, so each injection gets its own mapped LiveData; any controller state other than
     * RegistrationState maps to null instead of keeping the last registration state.
     */
    @Provides
    fun provideRegistrationState(registrationController: RegistrationController): LiveData<RegistrationManager.State?> =
        registrationController.getState().map {
            (it as? RegistrationControllerState.RegistrationState)?.state
        }
}
