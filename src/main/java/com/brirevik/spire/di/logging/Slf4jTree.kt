/*
 * Forwards Timber messages to an SLF4J logger, mapping DEBUG, INFO, WARN, and ERROR or ASSERT to
 * matching levels. VERBOSE messages, tags and throwables are dropped.
 */
package com.brirevik.spire.di.logging

import android.util.Log

import org.slf4j.Logger
import org.slf4j.LoggerFactory

import timber.log.Timber

class Slf4jTree : Timber.Tree() {

    private val logger = LoggerFactory.getLogger(Slf4jTree::class.java)

    override fun log(priority: Int, tag: String?, message: String, throwable: Throwable?) {
        when (priority) {
            Log.DEBUG -> logger.debug(message)
            Log.INFO -> logger.info(message)
            Log.WARN -> logger.warn(message)
            Log.ERROR,
            Log.ASSERT -> logger.error(message)
        }
    }
}
