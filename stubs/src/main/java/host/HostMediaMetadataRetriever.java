// Stand-in for the phone's media metadata reader (MediaMetadataRetriever) under Robolectric, the
// app's host here: a file's duration (ms) is read with the host's ffprobe program; other keys and
// sources are Robolectric's ShadowMediaMetadataRetriever.
package host;

import android.media.MediaMetadataRetriever;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

@Implements(MediaMetadataRetriever.class)
public class HostMediaMetadataRetriever extends ShadowMediaMetadataRetriever {
    private String path;

    @Implementation
    @Override
    protected void setDataSource(String path) {
        this.path = path;
        super.setDataSource(path);
    }

    @Implementation
    @Override
    protected String extractMetadata(int keyCode) {
        if (keyCode != MediaMetadataRetriever.METADATA_KEY_DURATION || path == null) return super.extractMetadata(keyCode);
        try {
            Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration",
                    "-of", "default=nw=1:nk=1", path).start();
            String line = new BufferedReader(new InputStreamReader(p.getInputStream())).readLine();
            p.waitFor();
            return line == null ? null : String.valueOf(Math.round(Double.parseDouble(line.trim()) * 1000));
        } catch (Exception e) {
            return null;
        }
    }
}
