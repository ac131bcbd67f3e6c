/*
 * Exposes the current project ID as an observable BehaviorValue that starts empty, alongside
 * native init, load and unload calls.
 */
package com.brirevik.spire.project.nativewrapper;

import androidx.annotation.Keep;

import com.brirevik.spire.h.rx.BehaviorValue;

import java.util.Optional;

public class NativeProjectControl {
  public BehaviorValue<Optional<String>> currentProjectId = new BehaviorValue<>(Optional.empty());

  @Keep
  public native void init();

  @Keep
  public native boolean loadProject(String jniFilePath);

  @Keep
  public native boolean unloadCurrentProject();

  @Keep
  public void receiveCurrentProjectIDUpdated(String newProjectId){
    // Null means there is no current project, and Optional.of would throw on null, so null is
    // mapped to an empty Optional.
    if (newProjectId == null) {
      currentProjectId.setValue(Optional.empty());
    } else {
      currentProjectId.setValue(Optional.of(newProjectId));
    }
  }
}
