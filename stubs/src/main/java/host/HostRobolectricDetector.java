// A Robolectric shadow (named in robolectric.properties) of the app's common.utils.RobolectricDetector, which tells a
// unit test from a phone by comparing the build fingerprint with Robolectric's. Build.FINGERPRINT itself stays
// Robolectric's (the frame loop, FrameRenderLoop, reads the detector's property form and would post Choreographer
// frames without end). The function form, isRobolectric() (AnalyticsManager starting the analytics SDKs,
// FileSystemUtils' free-space check), makes the same comparison with the fingerprint of the phone the host gives
// (phoneFingerprint); until one is given it is Robolectric's, so nothing changes for tests that give none.
package host;

import android.os.Build;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(className = "com.brirevik.spire.common.utils.RobolectricDetector", isInAndroidSdk = false)
public class HostRobolectricDetector {

    /** The phone's build fingerprint; null: Robolectric's (Build.FINGERPRINT). */
    public static String phoneFingerprint;

    @Implementation
    protected boolean isRobolectricFunction() {
        return "robolectric".equals(phoneFingerprint != null ? phoneFingerprint : Build.FINGERPRINT);
    }

    @Resetter
    public static void reset() {
        phoneFingerprint = null;
    }
}
