package com.brirevik.spire.registration.data

/**
 * Reply to a registration request. When success is false, errorMessage (if any) says why.
 */
data class RegistrationResponseMetadata(
    val success: Boolean,
    val errorMessage: String? = null
)
