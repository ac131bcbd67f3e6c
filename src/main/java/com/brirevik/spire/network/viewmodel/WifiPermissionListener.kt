/*
 * Listener interface with two callbacks: one receives a WifiScanner.NetworkScanResult status, the
 * other takes no arguments.
 */
package com.brirevik.spire.network.viewmodel

import com.brirevik.spire.network.connection.WifiScanner

interface WifiPermissionListener {
    fun onPermissionStatusChanged(status: WifiScanner.NetworkScanResult)

    fun onDismiss()
}
