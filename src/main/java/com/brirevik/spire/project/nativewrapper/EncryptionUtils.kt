package com.brirevik.spire.project.nativewrapper

import javax.inject.Inject

/**
 * Provides encryption services backed by the native library.
 */
class EncryptionUtils @Inject constructor() : EncryptionApi {

    /**
     * The library is loaded when this class is first used, before any external method runs;
     * otherwise those calls would fail with UnsatisfiedLinkError.
     */
    companion object {
        init {
            System.loadLibrary("hook-lib")
        }
    }

    /**
     * Toggles whether or not encryption should be enabled.
     */
    external override fun setEncryptionEnabled(enabled: Boolean)

    /**
     * Returns the local public encryption key.
     */
    external override fun getLocalPublicKey(): String

    /**
     * Accepts the peer's public encryption key for calculating and storing
     * a shared secret.
     */
    external override fun calculateAndStoreSharedSecret(peerPublicKey: String): Boolean
}
