package com.brirevik.spire.project.nativewrapper

/**
 * Provides the interface contract for the native module to provide encryption
 * services to the rest of the Android app.
 */
interface EncryptionApi {

    /**
     * Toggles whether or not encryption should be enabled.
     */
    fun setEncryptionEnabled(enabled: Boolean)

    /**
     * Returns the local public encryption key.
     */
    fun getLocalPublicKey(): String

    /**
     * Accepts the peer's public encryption key for calculating and storing
     * a shared secret.
     */
    fun calculateAndStoreSharedSecret(peerPublicKey: String): Boolean
}
