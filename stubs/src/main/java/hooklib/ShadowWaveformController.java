// Stand-in for the native library hook-lib (the maker's code, which can't be had), for WaveformController.
// A Robolectric shadow, named in robolectric.properties: Robolectric then makes the class's
// System.loadLibrary("hook-lib") a no-op, and runs its native methods here.
// renderWaveformsForProject reads each track's active clips (wet if any, else dry) from the app's Content/ folder
// (WAV or FLAC, decoded as the local engine decodes them) and writes, per track in track order, a file of its peak amplitudes (one per 1024 frames of the
// timeline, 0..1) as MessagePack floats, the form project/utils/WaveformLoader reads; returns their paths, or null
// when a clip can't be read.
package hooklib;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@Implements(className = "com.brirevik.spire.project.nativewrapper.WaveformController", isInAndroidSdk = false)
public class ShadowWaveformController {
    static final int FRAMES_PER_POINT = 1024;

    private volatile boolean cancelled;

    @Implementation
    protected void init() {
    }

    @Implementation
    protected void cancelWaveformRender() {
        cancelled = true;
    }

    @Implementation
    protected String[] renderWaveformsForProject(String projectMetadata, String projectWaveformDataDir) {
        cancelled = false;
        try {
            JSONArray tracks = new JSONObject(projectMetadata).optJSONArray("tracks");
            File dir = new File(projectWaveformDataDir);
            dir.mkdirs();
            List<String> paths = new ArrayList<>();
            for (int t = 0; tracks != null && t < tracks.length(); t++) {
                JSONObject track = tracks.getJSONObject(t);
                JSONArray clips = track.optJSONArray("wet_clips");
                if (clips == null || clips.length() == 0) {
                    clips = track.optJSONArray("clips");
                }
                List<Float> peaks = new ArrayList<>();
                for (int c = 0; clips != null && c < clips.length(); c++) {
                    if (cancelled || !addClip(clips.getJSONObject(c), peaks)) {
                        return null;
                    }
                }
                File out = new File(dir, "waveform-" + t + ".msgpack");
                try (DataOutputStream o = new DataOutputStream(new FileOutputStream(out))) {
                    for (float p : peaks) {
                        o.writeByte(0xca);
                        o.writeFloat(p);
                    }
                }
                paths.add(out.getPath());
            }
            return paths.toArray(new String[0]);
        } catch (JSONException | IOException e) {
            return null;
        }
    }

    /** Puts the clip's peaks at their places on the timeline (a point is the max of what falls on it). */
    private static boolean addClip(JSONObject clip, List<Float> peaks) throws IOException {
        File f = new File(LoadedProjects.contentDir(), clip.optString("file_name"));
        if (!f.isFile()) {
            return false;
        }
        float[] audio = LocalEngine.decode(f)[0];
        long from = clip.optLong("start_frame_in_file", 0);
        long to = Math.min(clip.optLong("end_frame_in_file", audio.length), audio.length);
        long at = clip.optLong("start_frame_in_timeline", 0);
        for (long frame = from; frame < to; frame++) {
            int point = (int) ((at + frame - from) / FRAMES_PER_POINT);
            while (peaks.size() <= point) {
                peaks.add(0f);
            }
            peaks.set(point, Math.max(peaks.get(point), Math.abs(audio[(int) frame])));
        }
        return true;
    }
}
