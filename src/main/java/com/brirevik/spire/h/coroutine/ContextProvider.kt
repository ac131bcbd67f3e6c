package com.brirevik.spire.h.coroutine

import kotlin.coroutines.CoroutineContext

/**
 * The coroutine contexts used by the app.
 */
interface ContextProvider {
  /** The context we need when calling from the UI thread */
  val uiContext: CoroutineContext

  /** The context we need when we want to put work on another thread. */
  val ioContext: CoroutineContext
}
