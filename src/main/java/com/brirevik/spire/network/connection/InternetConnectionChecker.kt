/*
 * checkConnection always calls onEnableFailed on the supplied WifiEnableListener and does nothing
 * else.
 */
package com.brirevik.spire.network.connection

import com.brirevik.spire.network.viewmodel.WifiEnableListener

class InternetConnectionChecker(private val internetValidator: WifiEnableListener)
{

    fun checkConnection() {
        internetValidator.onEnableFailed()
    }

}
