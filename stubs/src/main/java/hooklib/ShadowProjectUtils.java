// Stand-in for the native library hook-lib (the maker's code, which can't be had), for ProjectUtils.
// A Robolectric shadow, named in robolectric.properties: Robolectric then makes the class's
// System.loadLibrary("hook-lib") a no-op, and runs its native methods here.
// createProjectFromAudioFile reads the audio file's header (WAV or FLAC) and returns a new project's metadata JSON
// (ProjectMetadata's keys): one track holding one clip, the whole file; null when the file is no readable audio.
package hooklib;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

@Implements(className = "com.brirevik.spire.project.utils.ProjectUtils", isInAndroidSdk = false)
public class ShadowProjectUtils {

    @Implementation
    protected String createProjectFromAudioFile(String filePath, String projectName) {
        File file = new File(filePath);
        LoadedProjects.AudioHeader header = LoadedProjects.AudioHeader.read(file);
        if (header == null || header.frames > Integer.MAX_VALUE) {
            return null;
        }
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        String now = f.format(new Date());
        int frames = (int) header.frames;
        try {
            JSONObject clip = new JSONObject().put("file_name", file.getName()).put("file_duration_frames", frames)
                    .put("start_frame_in_file", 0).put("start_frame_in_timeline", 0).put("end_frame_in_file", frames)
                    .put("id", newId()).put("sample_rate", header.sampleRate).put("origin", "imported");
            JSONObject track = new JSONObject().put("id", newId()).put("color_index", 0).put("gain", 0).put("pan", 0)
                    .put("mute", false).put("stereoize", false).put("clips", new JSONArray().put(clip))
                    .put("wet_clips", new JSONArray());
            return new JSONObject().put("project_file_version", 1).put("name", projectName).put("id", newId())
                    .put("created", now).put("modified", now).put("duration", (double) frames / header.sampleRate)
                    .put("dirty", false).put("sent_latest", false)
                    .put("time_signature", new JSONObject().put("numerator", 4).put("denominator", 4))
                    .put("tempo", 120).put("metronome_on", false).put("cached_clips", new JSONArray())
                    .put("num_tracks", 1).put("num_track_groups", 0).put("tracks", new JSONArray().put(track))
                    .put("track_groups", new JSONArray()).toString();
        } catch (JSONException e) {
            return null;
        }
    }

    private static String newId() {
        return UUID.randomUUID().toString().toUpperCase(Locale.US);
    }
}
