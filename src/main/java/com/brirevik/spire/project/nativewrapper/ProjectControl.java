package com.brirevik.spire.project.nativewrapper;

import androidx.annotation.Keep;

import com.brirevik.spire.h.rx.BehaviorValue;

import java.util.Optional;

public class ProjectControl  {

    /**
     * Starts empty, so no project counts as loaded until native reports one.
     */
    public BehaviorValue<Optional<String>> currentProjectId = new BehaviorValue<>(Optional.<String>empty());

    @Keep
    public native boolean loadProject(String projectId);

    @Keep
    public native void init();

    @Keep
    public native void unloadCurrentProject();

    /**
     * Keep stops code shrinking from renaming or removing this method, which native code calls by
     * name.
     */
    @Keep
    public void receiveCurrentProjectIDUpdated(String projectId) {
        // Received notification from native with the projectId that is currently loaded.
        // A null projectId means no project is loaded.

        if (projectId == null) {
            currentProjectId.setValue((Optional.<String>empty()));
        }
        else {
            currentProjectId.setValue(Optional.of(projectId));
        }
    }


}
