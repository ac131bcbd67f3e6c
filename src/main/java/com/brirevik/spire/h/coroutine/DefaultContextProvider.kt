/*
 * Supplies the main dispatcher for UI work and the IO dispatcher for background work.
 */
package com.brirevik.spire.h.coroutine

import kotlinx.coroutines.Dispatchers

class DefaultContextProvider constructor(): ContextProvider {
  override val uiContext = Dispatchers.Main
  override val ioContext = Dispatchers.IO
}
