// Stand-in for the native library hook-lib (the maker's code, which can't be had), for NativeProjectControl.
// A Robolectric shadow, named in robolectric.properties: Robolectric then makes the class's
// System.loadLibrary("hook-lib") a no-op, and runs its native methods here.
// loadProject gets the project's metadata JSON; it loads when every clip is a readable audio file in the app's
// Content/ folder, and the wrapper is told the current project id (receiveCurrentProjectIDUpdated), as the native does.
package hooklib;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(className = "com.brirevik.spire.project.nativewrapper.NativeProjectControl", isInAndroidSdk = false)
public class ShadowNativeProjectControl {
    @RealObject
    private Object real;

    private String loaded;

    @Implementation
    protected void init() {
        loaded = null;
    }

    @Implementation
    protected boolean loadProject(String metadataJson) {
        String id = LoadedProjects.check(metadataJson);
        if (id == null) {
            return false;
        }
        loaded = id;
        LocalEngine.projectLoaded(metadataJson);
        LoadedProjects.report(real, id);
        return true;
    }

    @Implementation
    protected boolean unloadCurrentProject() {
        if (loaded == null) {
            return false;
        }
        loaded = null;
        LocalEngine.projectLoaded(null);
        LoadedProjects.report(real, null);
        return true;
    }
}
