/*
 * Lets callers switch leak detection on or off through one setter.
 */
package com.brirevik.spire.h.leak

interface LeakCanaryConfig {
  fun setEnabled(enabled: Boolean)
}
