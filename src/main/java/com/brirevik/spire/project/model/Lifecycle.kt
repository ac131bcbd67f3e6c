/*
 * Contract for components that can be started and later stopped.
 */
package com.brirevik.spire.project.model

interface Lifecycle {
    fun start()
    fun stop()
}
