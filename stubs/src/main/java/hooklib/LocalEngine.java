// Part of the stand-in for the native library hook-lib (the maker's code, which can't be had): the phone's own audio
// engine (SpireWireAudioEngine, MultitrackController) in local mode. It holds the project the app loaded on the phone
// (its metadata JSON: tracks with clips, gain in dB, pan -1..1, mute), reads the clips from the app's Content/ folder
// (WAV PCM 16/24/32-bit or float read here, FLAC decoded by Debian's ffmpeg program) and mixes them: what playing
// plays, and what a bounce writes (16-bit stereo WAV at the engine's sample rate). No sound leaves this machine.
package hooklib;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public final class LocalEngine {
    private LocalEngine() {
    }

    static volatile int sampleRate = 48000;
    private static volatile JSONObject project;
    /** Mix settings the app changed while the project is loaded (track index -> value), over the metadata's. */
    static final Map<Integer, Float> gainsDb = new HashMap<>();
    static final Map<Integer, Float> pans = new HashMap<>();
    static final Map<Integer, Boolean> mutes = new HashMap<>();

    /** The project the phone's engine plays now (its metadata JSON), or null when none is loaded. */
    public static synchronized void projectLoaded(String metadataJson) {
        try {
            project = metadataJson == null ? null : new JSONObject(metadataJson);
        } catch (org.json.JSONException e) {
            project = null;
        }
        gainsDb.clear();
        pans.clear();
        mutes.clear();
    }

    static JSONObject project() {
        return project;
    }

    static File contentDir() {
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), "Content");
    }

    static JSONArray tracks() {
        JSONObject p = project;
        JSONArray t = p == null ? null : p.optJSONArray("tracks");
        return t == null ? new JSONArray() : t;
    }

    /** The project's length in seconds: the end of its last clip, at least its metadata's duration. */
    static double durationSeconds() {
        JSONObject p = project;
        if (p == null) {
            return 0;
        }
        double end = p.optDouble("duration", 0);
        JSONArray tracks = tracks();
        for (int t = 0; t < tracks.length(); t++) {
            JSONArray clips = tracks.optJSONObject(t).optJSONArray("clips");
            for (int c = 0; clips != null && c < clips.length(); c++) {
                JSONObject clip = clips.optJSONObject(c);
                int rate = clip.optInt("sample_rate", sampleRate);
                long frames = clip.optLong("end_frame_in_file") - clip.optLong("start_frame_in_file");
                end = Math.max(end, (clip.optLong("start_frame_in_timeline") + frames) / (double) rate);
            }
        }
        return end;
    }

    /** One track's clips on the timeline, stereo, at the engine's rate, dry (no gain/pan): [2][frames]. */
    static float[][] renderTrack(JSONObject track, int frames) throws IOException {
        float[][] out = new float[2][frames];
        JSONArray clips = track.optJSONArray("clips");
        for (int c = 0; clips != null && c < clips.length(); c++) {
            JSONObject clip = clips.optJSONObject(c);
            float[][] audio = decode(new File(contentDir(), clip.optString("file_name")));
            int rate = clip.optInt("sample_rate", sampleRate);
            double ratio = rate / (double) sampleRate;
            long from = clip.optLong("start_frame_in_file");
            long to = clip.optLong("end_frame_in_file", audio[0].length);
            long at = Math.round(clip.optLong("start_frame_in_timeline") / ratio);
            for (long i = 0; at + i < frames; i++) {
                long src = from + Math.round(i * ratio);
                if (src >= to || src >= audio[0].length) {
                    break;
                }
                if (at + i >= 0) {
                    out[0][(int) (at + i)] += audio[0][(int) src];
                    out[1][(int) (at + i)] += audio[audio.length - 1][(int) src];
                }
            }
        }
        return out;
    }

    /** The mix of every unmuted track (gain in dB, equal-power pan), [2][frames]. */
    static float[][] mix(int frames, boolean withMixSettings) throws IOException {
        float[][] out = new float[2][frames];
        JSONArray tracks = tracks();
        for (int t = 0; t < tracks.length(); t++) {
            float[][] track = render(t, frames, withMixSettings);
            for (int ch = 0; ch < 2; ch++) {
                for (int i = 0; i < frames; i++) {
                    out[ch][i] += track[ch][i];
                }
            }
        }
        return out;
    }

    /** Track [index] with its gain, pan and mute applied when [withMixSettings]. */
    static float[][] render(int index, int frames, boolean withMixSettings) throws IOException {
        JSONObject track = tracks().optJSONObject(index);
        float[][] audio = renderTrack(track, frames);
        if (!withMixSettings) {
            return audio;
        }
        boolean muted = mutes.getOrDefault(index, track.optBoolean("mute", false));
        float gain = muted ? 0f : (float) Math.pow(10, gainsDb.getOrDefault(index, (float) track.optDouble("gain", 0)) / 20.0);
        double pan = Math.max(-1, Math.min(1, pans.getOrDefault(index, (float) track.optDouble("pan", 0))));
        double angle = (pan + 1) * Math.PI / 4;
        float left = (float) (gain * Math.cos(angle) * Math.sqrt(2));
        float right = (float) (gain * Math.sin(angle) * Math.sqrt(2));
        for (int i = 0; i < frames; i++) {
            audio[0][i] *= left;
            audio[1][i] *= right;
        }
        return audio;
    }

    /** A WAV or FLAC file as float samples per channel. */
    public static float[][] decode(File f) throws IOException {
        byte[] head = new byte[4];
        try (InputStream in = Files.newInputStream(f.toPath())) {
            if (in.read(head) != 4) {
                throw new IOException("Not audio: " + f);
            }
        }
        if (new String(head, "ISO-8859-1").equals("fLaC")) {
            return decodeWithFfmpeg(f);
        }
        return readWav(Files.readAllBytes(f.toPath()));
    }

    static float[][] readWav(byte[] bytes) throws IOException {
        ByteBuffer b = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        if (bytes.length < 12 || b.getInt(0) != 0x46464952) {
            throw new IOException("Not a WAV file");
        }
        int pos = 12;
        int format = 0;
        int channels = 0;
        int bits = 0;
        while (pos + 8 <= bytes.length) {
            int id = b.getInt(pos);
            int size = b.getInt(pos + 4);
            if (id == 0x20746d66) { // "fmt "
                format = b.getShort(pos + 8) & 0xffff;
                channels = b.getShort(pos + 10) & 0xffff;
                bits = b.getShort(pos + 22) & 0xffff;
                if (format == 0xfffe) {
                    format = b.getShort(pos + 32) & 0xffff;
                }
            } else if (id == 0x61746164) { // "data"
                int bytesPer = bits / 8;
                // Unsigned: a streamed WAV's placeholder size (0xFFFFFFFF) means the data runs to the end.
                int frames = (int) (Math.min(size & 0xFFFFFFFFL, bytes.length - pos - 8) / (bytesPer * channels));
                float[][] out = new float[channels][frames];
                int p = pos + 8;
                for (int i = 0; i < frames; i++) {
                    for (int ch = 0; ch < channels; ch++, p += bytesPer) {
                        out[ch][i] = format == 3 ? b.getFloat(p)
                                : bits == 16 ? b.getShort(p) / 32768f
                                : bits == 24 ? ((b.get(p) & 0xff) | (b.get(p + 1) & 0xff) << 8 | b.get(p + 2) << 16) / 8388608f
                                : bits == 32 ? b.getInt(p) / 2147483648f
                                : ((b.get(p) & 0xff) - 128) / 128f;
                    }
                }
                return out;
            }
            pos += 8 + size + (size & 1);
        }
        throw new IOException("WAV without data");
    }

    private static float[][] decodeWithFfmpeg(File f) throws IOException {
        Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-i", f.getPath(), "-f", "wav", "-acodec", "pcm_s16le", "-")
                .redirectError(ProcessBuilder.Redirect.DISCARD).start();
        byte[] wav;
        try (InputStream in = p.getInputStream()) {
            wav = in.readAllBytes();
        }
        try {
            if (p.waitFor() != 0) {
                throw new IOException("ffmpeg could not decode " + f);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException(e);
        }
        return readWav(wav);
    }

    /** Writes [audio] as a 16-bit stereo WAV at the engine's rate (clipped to -1..1). */
    static void writeWav(File out, float[][] audio) throws IOException {
        int frames = audio[0].length;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream(44 + frames * 4);
        ByteBuffer h = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        h.putInt(0x46464952).putInt(36 + frames * 4).putInt(0x45564157).putInt(0x20746d66).putInt(16)
                .putShort((short) 1).putShort((short) 2).putInt(sampleRate).putInt(sampleRate * 4)
                .putShort((short) 4).putShort((short) 16).putInt(0x61746164).putInt(frames * 4);
        bytes.write(h.array());
        ByteBuffer d = ByteBuffer.allocate(frames * 4).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < frames; i++) {
            for (int ch = 0; ch < 2; ch++) {
                d.putShort((short) Math.round(Math.max(-1f, Math.min(1f, audio[ch][i])) * 32767));
            }
        }
        bytes.write(d.array());
        File parent = out.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (FileOutputStream o = new FileOutputStream(out)) {
            bytes.writeTo(o);
        }
    }
}
