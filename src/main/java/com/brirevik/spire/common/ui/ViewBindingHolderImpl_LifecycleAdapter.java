/*
 * Dispatches lifecycle events to a ViewBindingHolderImpl: only ON_DESTROY triggers its
 * onDestroyView, and a call with skipLogging set does nothing.
 */
package com.brirevik.spire.common.ui;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class ViewBindingHolderImpl_LifecycleAdapter implements GeneratedAdapter {
  final ViewBindingHolderImpl holder;

  ViewBindingHolderImpl_LifecycleAdapter(ViewBindingHolderImpl arg0) {
    this.holder = arg0;
  }

  @Override
  public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean skipLogging, MethodCallsLogger logger) {
    boolean hasLogger = logger != null;
    if (skipLogging) {return;}
    if (event == Lifecycle.Event.ON_DESTROY) {
      // With a logger present, the call runs only if the logger approves this method name and call
      // type, which keeps a repeated dispatch from invoking it twice.
      if (!hasLogger || logger.approveCall("onDestroyView", 1)) {
        holder.onDestroyView();
      }
    }
  }

}
