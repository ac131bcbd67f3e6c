// Stand-in for the recorder (see StandInDevice): its disk. Projects are folders under <root>/projects/<id>/ with a
// metadata.json (the app's ProjectMetadata keys) and their audio files; files the app sends land in <root>/incoming/,
// bounces in <root>/bounces/, diagnostics in <root>/diagnostics/, firmware in <root>/firmware/.
package device;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

final class StandInProjects {
    final File root;
    final File projects;
    final File incoming;
    final File bounces;
    final File diagnostics;
    final File firmware;

    StandInProjects(File root) {
        this.root = root.getAbsoluteFile();
        projects = new File(this.root, "projects");
        incoming = new File(this.root, "incoming");
        bounces = new File(this.root, "bounces");
        diagnostics = new File(this.root, "diagnostics");
        firmware = new File(this.root, "firmware");
        for (File d : new File[]{projects, incoming, bounces, diagnostics, firmware}) {
            d.mkdirs();
        }
    }

    static String now() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date());
    }

    File folder(String id) {
        if (id == null || id.isEmpty() || id.contains("/") || id.contains("\\") || id.startsWith(".")) {
            return null;
        }
        return new File(projects, id);
    }

    boolean exists(String id) {
        File f = folder(id);
        return f != null && new File(f, "metadata.json").isFile();
    }

    List<String> ids() {
        List<String> ids = new ArrayList<>();
        File[] dirs = projects.listFiles();
        if (dirs != null) {
            for (File d : dirs) {
                if (new File(d, "metadata.json").isFile()) {
                    ids.add(d.getName());
                }
            }
        }
        ids.sort(null);
        return ids;
    }

    JSONObject metadata(String id) {
        if (!exists(id)) {
            return null;
        }
        try {
            return new JSONObject(new String(Files.readAllBytes(new File(folder(id), "metadata.json").toPath()), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            return null;
        }
    }

    void writeMetadata(String id, JSONObject metadata) throws IOException {
        File dir = folder(id);
        if (dir == null) {
            throw new IOException("Bad project id " + id);
        }
        dir.mkdirs();
        try {
            metadata.put("id", id);
            metadata.put("num_tracks", metadata.optJSONArray("tracks") == null ? metadata.optInt("num_tracks", 0) : metadata.getJSONArray("tracks").length());
        } catch (JSONException e) {
            throw new IOException(e);
        }
        // Written aside and moved in place, so a reader never meets a half-written file.
        File part = new File(dir, "metadata.json.part");
        Files.write(part.toPath(), metadata.toString().getBytes(StandardCharsets.UTF_8));
        Files.move(part.toPath(), new File(dir, "metadata.json").toPath(), StandardCopyOption.REPLACE_EXISTING,
                StandardCopyOption.ATOMIC_MOVE);
    }

    /** A new, empty project's metadata (ProjectMetadata's keys and defaults). */
    static JSONObject newMetadata(String id, String name) {
        try {
            String now = now();
            return new JSONObject()
                    .put("project_file_version", 1).put("name", name).put("id", id)
                    .put("created", now).put("modified", now).put("duration", 0)
                    .put("dirty", false).put("sent_latest", true)
                    .put("time_signature", new JSONObject().put("numerator", 4).put("denominator", 4))
                    .put("tempo", 120).put("metronome_on", false)
                    .put("cached_clips", new JSONArray()).put("num_tracks", 0).put("num_track_groups", 0)
                    .put("tracks", new JSONArray()).put("track_groups", new JSONArray());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    String create(String name) throws IOException {
        String id = UUID.randomUUID().toString().toUpperCase(Locale.US);
        writeMetadata(id, newMetadata(id, name));
        return id;
    }

    /** The project list entry (BasicProjectMetadata keys). */
    JSONObject basic(JSONObject m) throws JSONException {
        return new JSONObject().put("name", m.optString("name")).put("id", m.optString("id"))
                .put("created", m.optString("created", now())).put("modified", m.optString("modified", now()))
                .put("duration", m.optDouble("duration", 0)).put("num_tracks", m.optInt("num_tracks", 0))
                .put("num_track_groups", m.optInt("num_track_groups", 0));
    }

    boolean delete(String id) {
        File dir = folder(id);
        if (dir == null || !dir.isDirectory()) {
            return false;
        }
        deleteTree(dir);
        return true;
    }

    static void deleteTree(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                deleteTree(c);
            }
        }
        f.delete();
    }

    /** A path under the root (leading '/' allowed); null when it points outside. */
    File underRoot(String path) {
        if (path == null || path.isEmpty()) {
            return null;
        }
        String p = path;
        if (p.startsWith(root.getPath())) {
            p = p.substring(root.getPath().length());
        }
        while (p.startsWith("/")) {
            p = p.substring(1);
        }
        try {
            File f = new File(root, p).getCanonicalFile();
            return f.getPath().startsWith(root.getCanonicalPath()) ? f : null;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The file a GETFILE / GETCONTENTFILE path names: a path under the root, else a file of that name in the current
     * project, in another project, in incoming/ or in bounces/.
     */
    File resolve(String path, String currentProject) {
        File f = underRoot(path);
        if (f != null && f.isFile()) {
            return f;
        }
        String name = new File(path).getName();
        List<File> places = new ArrayList<>();
        if (currentProject != null && folder(currentProject) != null) {
            places.add(folder(currentProject));
        }
        for (String id : ids()) {
            places.add(folder(id));
        }
        places.add(incoming);
        places.add(bounces);
        for (File dir : places) {
            File candidate = new File(dir, name);
            if (!name.isEmpty() && !name.equals("metadata.json") && candidate.isFile()) {
                return candidate;
            }
        }
        return null;
    }

    /** Moves every file in incoming/ into the project's folder. */
    void adoptIncoming(String id) throws IOException {
        File dir = folder(id);
        File[] files = incoming.listFiles();
        if (dir == null || files == null) {
            return;
        }
        dir.mkdirs();
        for (File f : files) {
            if (f.isFile()) {
                Files.move(f.toPath(), new File(dir, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    void copyProject(String fromId, String toId) throws IOException {
        File from = folder(fromId);
        File to = folder(toId);
        to.mkdirs();
        File[] files = from.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isFile() && !f.getName().equals("metadata.json")) {
                    Files.copy(f.toPath(), new File(to, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    long usedBytes() {
        return size(root);
    }

    private static long size(File f) {
        if (f.isFile()) {
            return f.length();
        }
        long total = 0;
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                total += size(c);
            }
        }
        return total;
    }

    /**
     * Adds a track holding one clip to the project: a take of a tone ([hz], 0: silence), seconds long, written as a
     * FLAC into the project's folder, as the recorder stores its takes. Returns the take's file name.
     */
    String addTake(String id, double seconds, double hz) throws IOException {
        JSONObject m = metadata(id);
        if (m == null) {
            throw new IOException("No project " + id);
        }
        String file = "take-" + UUID.randomUUID().toString().toUpperCase(Locale.US) + ".flac";
        byte[] wav = toneWav(seconds, hz);
        Files.write(new File(folder(id), file).toPath(), flac(wav));
        int frames = (wav.length - 44) / 2;
        try {
            JSONArray tracks = m.optJSONArray("tracks");
            if (tracks == null) {
                tracks = new JSONArray();
            }
            tracks.put(track(tracks.length(), new JSONArray().put(clip(file, frames).put("start_frame_in_timeline", 0))));
            m.put("tracks", tracks);
            m.put("duration", Math.max(m.optDouble("duration", 0), frames / 48000.0));
            m.put("modified", now());
        } catch (JSONException e) {
            throw new IOException(e);
        }
        writeMetadata(id, m);
        return file;
    }

    /** A new track's metadata, the index'th of its project, holding [clips]. */
    static JSONObject track(int index, JSONArray clips) throws JSONException {
        return new JSONObject().put("id", UUID.randomUUID().toString().toUpperCase(Locale.US))
                .put("color_index", index).put("gain", 0).put("pan", 0).put("mute", false)
                .put("stereoize", false).put("clips", clips).put("wet_clips", new JSONArray());
    }

    /** A whole take of [frames] at 48 kHz as a clip (its place on the timeline is the caller's). */
    static JSONObject clip(String file, int frames) throws JSONException {
        return new JSONObject().put("file_name", file).put("file_duration_frames", frames)
                .put("start_frame_in_file", 0).put("end_frame_in_file", frames)
                .put("id", UUID.randomUUID().toString().toUpperCase(Locale.US)).put("sample_rate", 48000);
    }

    /** A WAV's audio as FLAC, encoded by Debian's ffmpeg program. */
    static byte[] flac(byte[] wav) throws IOException {
        File src = File.createTempFile("take", ".wav");
        File dst = File.createTempFile("take", ".flac");
        try {
            Files.write(src.toPath(), wav);
            Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-i", src.getPath(), "-c:a", "flac", dst.getPath())
                    .redirectErrorStream(true).start();
            p.getInputStream().transferTo(OutputStream.nullOutputStream());
            if (p.waitFor() != 0) {
                throw new IOException("ffmpeg could not encode a take as FLAC");
            }
            return Files.readAllBytes(dst.toPath());
        } catch (InterruptedException e) {
            throw new IOException(e);
        } finally {
            src.delete();
            dst.delete();
        }
    }

    /** A 48 kHz 16-bit mono WAV of silence, seconds long. */
    static byte[] silentWav(double seconds) {
        return toneWav(seconds, 0);
    }

    /** A 48 kHz 16-bit mono WAV of a sine tone at hz (0: silence), seconds long. */
    static byte[] toneWav(double seconds, double hz) {
        int frames = (int) Math.max(0, Math.min(seconds, 30.0) * 48000);
        int dataBytes = frames * 2;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream(44 + dataBytes);
        try {
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeBytes("RIFF");
            out.writeInt(Integer.reverseBytes(36 + dataBytes));
            out.writeBytes("WAVEfmt ");
            out.writeInt(Integer.reverseBytes(16));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeInt(Integer.reverseBytes(48000));
            out.writeInt(Integer.reverseBytes(48000 * 2));
            out.writeShort(Short.reverseBytes((short) 2));
            out.writeShort(Short.reverseBytes((short) 16));
            out.writeBytes("data");
            out.writeInt(Integer.reverseBytes(dataBytes));
            byte[] samples = new byte[dataBytes];
            for (int i = 0; hz > 0 && i < frames; i++) {
                short v = (short) Math.round(Math.sin(2 * Math.PI * hz * i / 48000.0) * 8000);
                samples[2 * i] = (byte) v;
                samples[2 * i + 1] = (byte) (v >> 8);
            }
            out.write(samples);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }
}
