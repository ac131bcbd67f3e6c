/*
 * One meter reading; with no arguments, both levels are -400 and clipping is false.
 */
package com.brirevik.spire.audio.data

data class LevelMeterData(
  val dbLevel: Float = -400.0f,
  val dbTransience: Float = -400.0f,
  val isClipping: Boolean = false
)
