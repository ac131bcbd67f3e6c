/*
 * Dagger wiring for firmware downloads and screens. One MutableLiveData<Int> is shared by
 * FirmwareDownloadJob and DownloadProgressInterceptor, so whatever ProgressResponseBody publishes
 * while a response is read lands in the same LiveData the job holds. The Retrofit built here
 * carries that interceptor and Moshi conversion, and the FirmwareApi it creates feeds the job. The
 * module also puts the three subcomponent builders into the activity injector map and the three
 * firmware view models into the ViewModelKey map.
 */
package com.brirevik.spire.firmware.di

import android.content.SharedPreferences
import androidx.lifecycle.MutableLiveData
import com.brirevik.spire.firmware.api.FirmwareApi
import com.brirevik.spire.firmware.manager.FirmwareDownloadJob
import com.brirevik.spire.firmware.repository.FirmwareMetadataRepository
import com.brirevik.spire.firmware.repository.SecretFirmwareTestingArea
import com.brirevik.spire.net.ProgressResponseBody
import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import com.brirevik.spire.firmware.ui.FirmwareDownloadActivity
import com.brirevik.spire.firmware.ui.FirmwareTransferAndInstallActivity
import com.brirevik.spire.firmware.ui.FirmwareUpdateNeededActivity
import com.brirevik.spire.firmware.viewmodel.FirmwareDownloadViewModel
import com.brirevik.spire.firmware.viewmodel.FirmwareTransferViewModel
import com.brirevik.spire.firmware.viewmodel.FirmwareUpdateViewModel
import com.brirevik.spire.viewmodel.ViewModelKey
import androidx.lifecycle.ViewModel
import com.squareup.moshi.Moshi
import dagger.Module
import dagger.Provides
import dagger.android.AndroidInjector
import dagger.multibindings.ClassKey
import dagger.multibindings.IntoMap
import javax.inject.Singleton
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

@Module(subcomponents = [
    FirmwareDownloadSubcomponent::class,
    FirmwareTransferSubcomponent::class,
    FirmwareUpdateSubcomponent::class
])
object FirmwareModule {
    /**
     * Singleton scope makes the job and the interceptor share this one instance; an unscoped
     * binding would hand each its own LiveData, and progress would not reach the job.
     */
    @Provides
    @Singleton
    fun createDownloadProgressLiveData() = MutableLiveData<Int>()

    @Provides
    @Singleton
    fun provideFirmwareDownloader(
        firmwareService: FirmwareApi,
        downloadProgressLiveData: MutableLiveData<Int>
    ) =
        FirmwareDownloadJob(
            firmwareService,
            downloadProgressLiveData
        )

    @Provides
    @Singleton
    fun provideFirmwareRepository(
        prefs: SharedPreferences,
        moshi: Moshi
    ) =
        FirmwareMetadataRepository(prefs, moshi)

    @Provides
    @Singleton
    fun provideRetrofit(
        builder: OkHttpClient.Builder,
        moshi: Moshi,
        downloadProgressLiveData: MutableLiveData<Int>
    ): Retrofit {
        // The interceptor has to be added before builder.build() below, or the built client would
        // lack it; once added, it wraps the body of every response this client returns.
        builder.addInterceptor(DownloadProgressInterceptor(downloadProgressLiveData))
        // The system property spire.firmware.url points it at another server (e.g. a stand-in).
        return Retrofit.Builder()
            .baseUrl(System.getProperty("spire.firmware.url", "https://firmware.example"))
            .addConverterFactory(MoshiConverterFactory.create(moshi))
            .addCallAdapterFactory(CoroutineCallAdapterFactory())
            .client(builder.build())
            .build()
    }

    /**
     * Retrofit.create returns a generated implementation of the FirmwareApi interface whose calls
     * run on the client configured above.
     */
    @Provides
    @Singleton
    fun provideFirmwareService(retrofit: Retrofit): FirmwareApi {
        return retrofit.create(FirmwareApi::class.java)
    }

    /**
     * Takes the same repository singleton provided above.
     */
    @Provides
    @Singleton
    fun provideFirmwareStore(
        prefs: SharedPreferences,
        firmwareRepository: FirmwareMetadataRepository
    ) =
        SecretFirmwareTestingArea(
            prefs,
            firmwareRepository
        )

    // Activity injectors of the subcomponents above

    @Provides
    @IntoMap
    @ClassKey(FirmwareDownloadActivity::class)
    fun bindFirmwareDownloadActivityInjectorFactory(factory: FirmwareDownloadSubcomponent.FirmwareDownloadBuilder): AndroidInjector.Factory<*> = factory

    /**
     * Keyed by activity class so that injecting that activity finds this subcomponent's builder as
     * its injector factory.
     */
    @Provides
    @IntoMap
    @ClassKey(FirmwareTransferAndInstallActivity::class)
    fun bindFirmwareTransferAndInstallActivityInjectorFactory(factory: FirmwareTransferSubcomponent.FirmwareTransferBuilder): AndroidInjector.Factory<*> = factory

    @Provides
    @IntoMap
    @ClassKey(FirmwareUpdateNeededActivity::class)
    fun bindFirmwareUpdateNeededActivityInjectorFactory(factory: FirmwareUpdateSubcomponent.FirmwareUpdateBuilder): AndroidInjector.Factory<*> = factory

    // View models of the firmware screens (ViewModelFactory)

    @Provides
    @IntoMap
    @ViewModelKey(FirmwareDownloadViewModel::class)
    fun bindFirmwareDownloadViewModel(vm: FirmwareDownloadViewModel): ViewModel = vm

    /**
     * Each view model goes into the map under its own class key, so a factory can pick the
     * instance by the class it is asked for.
     */
    @Provides
    @IntoMap
    @ViewModelKey(FirmwareTransferViewModel::class)
    fun bindFirmwareTransferViewModel(vm: FirmwareTransferViewModel): ViewModel = vm

    @Provides
    @IntoMap
    @ViewModelKey(FirmwareUpdateViewModel::class)
    fun bindFirmwareUpdateViewModel(vm: FirmwareUpdateViewModel): ViewModel = vm

    /**
     * Hands each response body, together with the shared LiveData, to ProgressResponseBody.
     */
    class DownloadProgressInterceptor(private val downloadProgressLiveData: MutableLiveData<Int>) :
        Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val originalResponse = chain.proceed(chain.request())
            // A response without a body throws IllegalStateException through error(), which fails
            // the call instead of passing on an unwrapped response.
            val originalResponseBody =
                originalResponse.body ?: error("null body found in download response")
            // newBuilder keeps the status and headers of the original response; only the body is
            // replaced.
            return originalResponse.newBuilder()
                .body(ProgressResponseBody(originalResponseBody, downloadProgressLiveData)).build()
        }
    }
}
