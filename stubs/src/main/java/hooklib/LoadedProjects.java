// Part of the stand-in for the native library hook-lib (the maker's code, which can't be had): what its project
// natives share. The phone-side project files are the app's: metadata JSON (ProjectMetadata's keys) whose clips
// live in <files>/Content/.
package hooklib;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

final class LoadedProjects {
    private LoadedProjects() {
    }

    /** The app's clip folder (FileSystemUtils' Content/). */
    static File contentDir() {
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), "Content");
    }

    /** The file names of every clip (dry and wet) of every track of a project's metadata. */
    static List<String> clipFiles(JSONObject metadata) {
        List<String> names = new ArrayList<>();
        JSONArray tracks = metadata.optJSONArray("tracks");
        for (int t = 0; tracks != null && t < tracks.length(); t++) {
            JSONObject track = tracks.optJSONObject(t);
            for (String key : new String[]{"clips", "wet_clips"}) {
                JSONArray clips = track == null ? null : track.optJSONArray(key);
                for (int c = 0; clips != null && c < clips.length(); c++) {
                    String name = clips.optJSONObject(c).optString("file_name", "");
                    if (!name.isEmpty()) {
                        names.add(name);
                    }
                }
            }
        }
        return names;
    }

    /**
     * A project can be loaded when its metadata parses, has an id, and each of its clips is an audio file in the clip
     * folder whose header reads; returns its id, or null.
     */
    static String check(String metadataJson) {
        try {
            JSONObject m = new JSONObject(metadataJson);
            String id = m.optString("id", "");
            if (id.isEmpty()) {
                return null;
            }
            for (String clip : clipFiles(m)) {
                if (AudioHeader.read(new File(contentDir(), clip)) == null) {
                    return null;
                }
            }
            return id;
        } catch (JSONException e) {
            return null;
        }
    }

    /** Tells the wrapper which project is loaded now, as the native code does (receiveCurrentProjectIDUpdated). */
    static void report(Object wrapper, String projectId) {
        try {
            Method m = wrapper.getClass().getMethod("receiveCurrentProjectIDUpdated", String.class);
            m.invoke(wrapper, projectId);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Sample rate and length in frames of a WAV or FLAC file. */
    static final class AudioHeader {
        final int sampleRate;
        final long frames;

        AudioHeader(int sampleRate, long frames) {
            this.sampleRate = sampleRate;
            this.frames = frames;
        }

        static AudioHeader read(File f) {
            if (!f.isFile()) {
                return null;
            }
            try (RandomAccessFile in = new RandomAccessFile(f, "r")) {
                byte[] head = new byte[4];
                in.readFully(head);
                String magic = new String(head, "ISO-8859-1");
                if (magic.equals("fLaC")) {
                    // METADATA_BLOCK_HEADER (4 bytes), then STREAMINFO: 2+2+3+3 bytes, then 20 bits rate, 3+5 bits,
                    // 36 bits total samples.
                    in.seek(4 + 4 + 10);
                    byte[] b = new byte[8];
                    in.readFully(b);
                    int rate = ((b[0] & 0xff) << 12) | ((b[1] & 0xff) << 4) | ((b[2] & 0xf0) >> 4);
                    long total = ((long) (b[3] & 0x0f) << 32) | ((long) (b[4] & 0xff) << 24) | ((b[5] & 0xff) << 16)
                            | ((b[6] & 0xff) << 8) | (b[7] & 0xff);
                    return rate > 0 ? new AudioHeader(rate, total) : null;
                }
                if (!magic.equals("RIFF")) {
                    return null;
                }
                in.seek(12);
                int rate = 0;
                int blockAlign = 0;
                while (in.getFilePointer() + 8 <= in.length()) {
                    byte[] id = new byte[4];
                    in.readFully(id);
                    long size = Integer.toUnsignedLong(Integer.reverseBytes(in.readInt()));
                    String chunk = new String(id, "ISO-8859-1");
                    long next = in.getFilePointer() + size + (size & 1);
                    if (chunk.equals("fmt ")) {
                        in.skipBytes(4);
                        rate = Integer.reverseBytes(in.readInt());
                        in.skipBytes(4);
                        blockAlign = Short.toUnsignedInt(Short.reverseBytes(in.readShort()));
                    } else if (chunk.equals("data")) {
                        return rate > 0 && blockAlign > 0 ? new AudioHeader(rate, size / blockAlign) : null;
                    }
                    in.seek(next);
                }
                return null;
            } catch (IOException e) {
                return null;
            }
        }
    }
}
