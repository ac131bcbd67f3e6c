/*
 * Callbacks reporting a level while it changes and once it settles.
 */
package com.brirevik.spire.project.ui.input

interface InputLevelListener {
  fun onLevelChanged(level: Float)

  fun onLevelSettled(level: Float)
}
