/*
 * Holds the time unit for timeouts; polling uses the same seconds unit.
 */
package com.brirevik.spire.net

import java.util.concurrent.TimeUnit

object TimeoutConfig {

    val defaultUnit = TimeUnit.SECONDS
    val pollUnit = defaultUnit
}
