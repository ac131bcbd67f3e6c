package com.brirevik.spire.q.share.zip

/**
 * The base for a handler.
 */
interface StepHandler {

    /***
     * Starts execution of this handler. Not all handlers need this, and most can do their work
     * synchronously.
     * IMPORTANT: make sure to pass any parameters you need to the constructor of the handler.
     */
    fun cleanUp() {}

    /***
     * Cancel execution while in progress.
     */
    fun cancel() {}
}
