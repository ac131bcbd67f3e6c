// Part of the stand-in recorder (StandInDevice): renders a bounce of a project from its clips, as the
// recorder does for /currentProject/bounce. Reads each track's clips (48 kHz FLAC or WAV takes in the
// project's folder) at their timeline positions; "mixdown" sums the unmuted tracks with their gain (dB),
// "stems" gives one file per track with its gain and mute, "unmixed_stems" one per track as recorded.
package device;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import hooklib.LocalEngine;
import org.json.JSONArray;
import org.json.JSONObject;

final class StandInBounce {
    private StandInBounce() {}

    /** The WAV for one bounce file: track index for stems, ignored for the mixdown. */
    static byte[] render(File folder, JSONObject metadata, String type, int track) throws IOException {
        JSONArray tracks = metadata.optJSONArray("tracks");
        int frames = (int) Math.round(metadata.optDouble("duration", 0) * 48000);
        double[] mix = new double[frames];
        for (int t = 0; tracks != null && t < tracks.length(); t++) {
            JSONObject tr = tracks.optJSONObject(t);
            boolean mixdown = "mixdown".equals(type);
            if (!mixdown && t != track) continue;
            boolean raw = "unmixed_stems".equals(type);
            if (!raw && tr.optBoolean("mute")) continue;
            double gain = raw ? 1 : Math.pow(10, tr.optDouble("gain", 0) / 20);
            JSONArray clips = tr.optJSONArray("clips");
            for (int c = 0; clips != null && c < clips.length(); c++) {
                JSONObject clip = clips.optJSONObject(c);
                short[] s = samples(new File(folder, clip.optString("file_name")));
                int from = clip.optInt("start_frame_in_file"), to = Math.min(s.length, clip.optInt("end_frame_in_file", s.length));
                for (int i = from, at = clip.optInt("start_frame_in_timeline"); i < to && at < frames; i++, at++) {
                    if (at >= 0) mix[at] += s[i] * gain;
                }
            }
        }
        ByteBuffer out = ByteBuffer.allocate(frames * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (double v : mix) out.putShort((short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, Math.round(v))));
        byte[] wav = StandInProjects.silentWav(0);
        ByteBuffer header = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
        header.putInt(4, 36 + frames * 2).putInt(40, frames * 2);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bytes.write(wav);
        bytes.write(out.array());
        return bytes.toByteArray();
    }

    /** The 16-bit samples of a take (its first channel, decoded as the phone's engine decodes it), none if it is missing. */
    static short[] samples(File take) throws IOException {
        if (!take.isFile()) return new short[0];
        float[] audio = LocalEngine.decode(take)[0];
        short[] s = new short[audio.length];
        for (int i = 0; i < s.length; i++) s[i] = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, Math.round(audio[i] * 32768)));
        return s;
    }
}
