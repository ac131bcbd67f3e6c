package com.brirevik.spire.di.logging

import android.util.Log

import org.slf4j.Logger
import org.slf4j.LoggerFactory

class Slf4jTree : n.a.a.b_2() {

    private val logger = LoggerFactory.getLogger(Slf4jTree::class.java)

    override fun m(priority: Int, tag: String?, message: String, throwable: Throwable?) {
        // VERBOSE and unknown priorities are dropped, and ASSERT maps to error. Tag and throwable
        // are not passed on.
        when (priority) {
            Log.DEBUG -> logger.debug(message)
            Log.INFO -> logger.info(message)
            Log.WARN -> logger.warn(message)
            Log.ERROR,
            Log.ASSERT -> logger.error(message)
        }
    }
}
