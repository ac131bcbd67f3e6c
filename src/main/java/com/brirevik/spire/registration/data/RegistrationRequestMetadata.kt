package com.brirevik.spire.registration.data

/**
 * Body of the registration request that RegistrationApi posts: the product, the user's name and
 * e-mail, the device's serial number and whether the user accepts notifications.
 */
data class RegistrationRequestMetadata(
    val productId: String,
    val firstName: String,
    val email: String,
    val serialNumber: String,
    val allowNotifications: Boolean
)
