/*
 * Retrofit endpoints that fetch firmware metadata lists and stream firmware package downloads.
 */
package com.brirevik.spire.firmware.api

import com.brirevik.spire.firmware.data.FirmwareMetadatas
import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Streaming
import retrofit2.http.Url

/**
 * Retrofit interface to get firmware packages and metadata from the server.
 */
interface FirmwareApi {
    /**
     * Resolved against the Retrofit base URL, so "v2" and a type key give "v2/<key>".
     */
    @GET("{version}/{endpointType}")
    suspend fun getFirmwareMetadatas(
        @Path("version") apiMajorVersion: String,
        @Path("endpointType") endpointType: String
    ): FirmwareMetadatas

    @GET
    suspend fun getFirmwareMetadatasByUrl(@Url path: String): FirmwareMetadatas

    @Streaming
    @GET
    suspend fun downloadFirmwarePackage(@Url endpoint: String): ResponseBody
}
