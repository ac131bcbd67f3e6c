// Stand-in for the native library hook-lib (the maker's code, which can't be had), for ArmingAndColorUtils.
// A Robolectric shadow, named in robolectric.properties: Robolectric then makes the class's
// System.loadLibrary("hook-lib") a no-op, and runs its native methods here.
// getTrackColorBarModelRegionsForProject gets a project (its metadata JSON, as ProjectVisualizationModel passes it; a
// metadata file's path, or the id of one in the app's Project/ folder) and returns, per track, where its clips sit on
// the timeline in frames at 48 kHz, overlapping or touching clips joined into one region. The app's
// TrackColorBarModelRegion and ArmingState are reached by reflection (this module is built before the app).
package hooklib;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.ClassName;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Array;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@Implements(className = "com.brirevik.spire.project.nativewrapper.ArmingAndColorUtils", isInAndroidSdk = false)
public class ShadowArmingAndColorUtils {
    private static final String REGION = "com.brirevik.spire.project.nativewrapper.TrackColorBarModelRegion";

    @RealObject
    private Object real;

    /** The timeline's rate (ProjectVisualizationModel turns the frames into seconds at 48,000 a second). */
    private static final long TIMELINE_RATE = 48_000;
    /** The colours a track can take (R.array.track_colors) and the tracks a project can have. */
    private static final int COLORS = 8;
    private static final int MAX_TRACKS = 8;

    @Implementation
    protected Object getTrackColorBarModelRegionsForProject(String project) throws ReflectiveOperationException {
        Class<?> regionType = Class.forName(REGION, true, real.getClass().getClassLoader());
        JSONObject metadata = readMetadata(project);
        JSONArray tracks = metadata == null ? null : metadata.optJSONArray("tracks");
        int count = tracks == null ? 0 : tracks.length();
        Object[] result = (Object[]) Array.newInstance(regionType, count, 0);
        for (int t = 0; t < count; t++) {
            JSONObject track = tracks.optJSONObject(t);
            JSONArray clips = track == null ? null : track.optJSONArray("clips");
            List<long[]> spans = new ArrayList<>();
            for (int c = 0; clips != null && c < clips.length(); c++) {
                JSONObject clip = clips.optJSONObject(c);
                if (clip == null) {
                    continue;
                }
                long rate = clip.optLong("sample_rate", TIMELINE_RATE);
                long fileFrames = clip.optLong("file_duration_frames", Long.MAX_VALUE);
                long from = Math.max(0, clip.optLong("start_frame_in_file"));
                long to = Math.min(clip.optLong("end_frame_in_file"), fileFrames);
                if (to <= from || rate <= 0) {
                    continue;
                }
                long start = clip.optLong("start_frame_in_timeline") * TIMELINE_RATE / rate;
                spans.add(new long[]{start, start + (to - from) * TIMELINE_RATE / rate});
            }
            spans.sort((a, b) -> Long.compare(a[0], b[0]));
            List<Object> regions = new ArrayList<>();
            long[] open = null;
            for (long[] span : spans) {
                if (open != null && span[0] <= open[1]) {
                    open[1] = Math.max(open[1], span[1]);
                    continue;
                }
                if (open != null) {
                    regions.add(region(regionType, open));
                }
                open = span;
            }
            if (open != null) {
                regions.add(region(regionType, open));
            }
            result[t] = regions.toArray((Object[]) Array.newInstance(regionType, 0));
        }
        return result;
    }

    /** The lowest colour no track uses yet; when all are used, the colours go round by track. */
    @Implementation
    protected int getTrackColorIndexForUnrecordedTrack(int[] colorsInUse, int trackIndex) {
        boolean[] used = new boolean[COLORS];
        for (int color : colorsInUse) {
            if (color >= 0 && color < COLORS) {
                used[color] = true;
            }
        }
        for (int color = 0; color < COLORS; color++) {
            if (!used[color]) {
                return color;
            }
        }
        return Math.floorMod(trackIndex, COLORS);
    }

    /** Selecting a track arms one track per input from it on, moved back so that the range fits the project's tracks. */
    @Implementation
    protected int getFirstTrackIndexToArmOnTrackSelected(int selectedTrackIndex,
            @ClassName("com.brirevik.spire.project.nativewrapper.ArmingState") Object armingState) throws ReflectiveOperationException {
        int inputs = armingState == null ? 1 : Math.max(1, armingState.getClass().getField("numInputs").getInt(armingState));
        return Math.max(0, Math.min(selectedTrackIndex, MAX_TRACKS - inputs));
    }

    private static Object region(Class<?> regionType, long[] span) throws ReflectiveOperationException {
        return regionType.getConstructor(int.class, int.class)
                .newInstance((int) Math.min(span[0], Integer.MAX_VALUE), (int) Math.min(span[1], Integer.MAX_VALUE));
    }

    /** The metadata given as JSON, as the path of its file, or as the id of a project the app holds. */
    private static JSONObject readMetadata(String project) {
        if (project == null) {
            return null;
        }
        String json = project.trim();
        if (!json.startsWith("{")) {
            File file = new File(project);
            if (!file.isFile()) {
                file = new File(new File(RuntimeEnvironment.getApplication().getFilesDir(), "Project"), project + ".json");
            }
            try {
                json = file.isFile() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : null;
            } catch (IOException e) {
                json = null;
            }
        }
        try {
            return json == null ? null : new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }
}
