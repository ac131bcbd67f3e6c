package com.brirevik.spire.firmware.di

import android.content.SharedPreferences
import androidx.lifecycle.MutableLiveData
import com.brirevik.spire.firmware.api.FirmwareApi
import com.brirevik.spire.firmware.manager.FirmwareDownloadJob
import com.brirevik.spire.firmware.repository.FirmwareMetadataRepository
import com.brirevik.spire.firmware.repository.SecretFirmwareTestingArea
import com.brirevik.spire.net.ProgressResponseBody
import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import com.squareup.moshi.Moshi
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

object FirmwareModule {
    /**
     * Each call returns a new instance, so callers must pass the same one to provideRetrofit and
     * provideFirmwareDownloader for both to share progress values.
     */
    fun createDownloadProgressLiveData() = MutableLiveData<Int>()

    fun provideFirmwareDownloader(
        firmwareService: FirmwareApi,
        downloadProgressLiveData: MutableLiveData<Int>
    ) =
        FirmwareDownloadJob(
            firmwareService,
            downloadProgressLiveData
        )

    fun provideFirmwareRepository(
        prefs: SharedPreferences,
        moshi: Moshi
    ) =
        FirmwareMetadataRepository(prefs, moshi)

    fun provideRetrofit(
        builder: OkHttpClient.Builder,
        moshi: Moshi,
        downloadProgressLiveData: MutableLiveData<Int>
    ): Retrofit {
        // This mutates the caller's builder, so any client later built from it also carries this
        // interceptor.
        builder.addInterceptor(DownloadProgressInterceptor(downloadProgressLiveData))
        return Retrofit.Builder()
            .baseUrl("https://firmware.example")
            .addConverterFactory(MoshiConverterFactory.create(moshi))
            .addCallAdapterFactory(CoroutineCallAdapterFactory())
            .client(builder.build())
            .build()
    }

    fun provideFirmwareService(retrofit: Retrofit): FirmwareApi {
        return retrofit.create(FirmwareApi::class.java)
    }

    fun provideFirmwareStore(
        prefs: SharedPreferences,
        firmwareRepository: FirmwareMetadataRepository
    ) =
        SecretFirmwareTestingArea(
            prefs,
            firmwareRepository
        )

    /**
     * As an application interceptor it runs for every call through this client, not only firmware
     * downloads.
     */
    class DownloadProgressInterceptor(private val downloadProgressLiveData: MutableLiveData<Int>) :
        Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val originalResponse = chain.proceed(chain.request())
            val originalResponseBody =
                originalResponse.body ?: error("null body found in download response")
            // Wrapping routes every read of the body through ProgressResponseBody.
            return originalResponse.newBuilder()
                .body(ProgressResponseBody(originalResponseBody, downloadProgressLiveData)).build()
        }
    }
}
