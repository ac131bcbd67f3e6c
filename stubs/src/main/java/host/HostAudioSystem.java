// Stand-in for the phone's audio hardware under Robolectric, the app's host here: the primary output
// reports 256 frames per buffer, as a phone does (AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER,
// which the app reads to create its audio engine); the rest is Robolectric's ShadowAudioSystem.
package host;

import android.media.AudioSystem;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioSystem;

@Implements(value = AudioSystem.class, isInAndroidSdk = false)
public class HostAudioSystem extends ShadowAudioSystem {
    @Implementation
    protected static int getPrimaryOutputFrameCount() {
        return 256;
    }
}
