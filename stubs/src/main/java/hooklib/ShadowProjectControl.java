// Stand-in for the native library hook-lib (the maker's code, which can't be had), for ProjectControl.
// A Robolectric shadow, named in robolectric.properties: Robolectric then makes the class's
// System.loadLibrary("hook-lib") a no-op, and runs its native methods here.
// loadProject gets a project id: it loads when the app holds that project's metadata (files/Project/<id>.json) and
// its clips (files/Content/); the wrapper is told the current project id, as the native does.
package hooklib;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@Implements(className = "com.brirevik.spire.project.nativewrapper.ProjectControl", isInAndroidSdk = false)
public class ShadowProjectControl {
    @RealObject
    private Object real;

    private String loaded;

    @Implementation
    protected void init() {
        loaded = null;
    }

    @Implementation
    protected boolean loadProject(String projectId) {
        File metadata = new File(new File(RuntimeEnvironment.getApplication().getFilesDir(), "Project"), projectId + ".json");
        try {
            if (!metadata.isFile() || !projectId.equals(LoadedProjects.check(new String(Files.readAllBytes(metadata.toPath()), StandardCharsets.UTF_8)))) {
                return false;
            }
        } catch (IOException e) {
            return false;
        }
        loaded = projectId;
        LoadedProjects.report(real, projectId);
        return true;
    }

    @Implementation
    protected void unloadCurrentProject() {
        if (loaded != null) {
            loaded = null;
            LoadedProjects.report(real, null);
        }
    }
}
