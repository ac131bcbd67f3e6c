/*
 * Listener interface declaring one no-argument callback, onEnableFailed, that implementers must
 * provide.
 */
package com.brirevik.spire.network.viewmodel

interface WifiEnableListener {
    fun onEnableFailed()
}
