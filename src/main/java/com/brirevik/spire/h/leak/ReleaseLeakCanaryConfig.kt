/*
 * Leak configuration whose setter reports an error through zerror for every flag value, enabled or
 * disabled.
 */
package com.brirevik.spire.h.leak

import com.brirevik.spire.common.utils.zerror

class ReleaseLeakCanaryConfig: LeakCanaryConfig {
  override fun setEnabled(enabled: Boolean) {
    zerror("Should not be configuring LeakCanary in non-debug build!")
  }
}
