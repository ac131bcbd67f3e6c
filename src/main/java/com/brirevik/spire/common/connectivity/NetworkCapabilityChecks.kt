/*
 * Top-level wrappers forwarding to the extension functions in network.util. Those functions are
 * imported under aliases so the wrappers can keep the same names without calling themselves.
 */
package com.brirevik.spire.common.connectivity

import android.net.NetworkCapabilities
import com.brirevik.spire.network.util.hasCellularInternetCapability as cellularInternet
import com.brirevik.spire.network.util.hasNotRestrictedWifiCapability as notRestrictedWifi
import com.brirevik.spire.network.util.stripDoubleQuotes as stripQuotes

fun hasCellularInternetCapability(capabilities: NetworkCapabilities): Boolean = capabilities.cellularInternet()

fun hasNotRestrictedWifiCapability(capabilities: NetworkCapabilities): Boolean = capabilities.notRestrictedWifi()

fun String.stripDoubleQuotes(): String = stripQuotes()
