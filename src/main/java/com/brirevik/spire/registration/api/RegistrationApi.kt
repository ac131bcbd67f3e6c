/*
 * Retrofit declaration that POSTs registration metadata as the body to the registration path and
 * returns a Deferred holding the parsed response.
 */
package com.brirevik.spire.registration.api

import com.brirevik.spire.registration.data.RegistrationRequestMetadata
import com.brirevik.spire.registration.data.RegistrationResponseMetadata
import kotlinx.coroutines.Deferred
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

interface RegistrationApi {

    @POST("registration")
    @Headers("Accept: application/json")
    fun register(@Body registrationRequestMetadata: RegistrationRequestMetadata): Deferred<RegistrationResponseMetadata>

}
