// Stand-in for the native library hook-lib (the maker's code, which can't be had), for SpireWireAudioEngine.
// A Robolectric shadow, named in robolectric.properties: Robolectric then makes the class's
// System.loadLibrary("hook-lib") a no-op, and runs its native methods here.
// The phone's engine (LocalEngine): its sample rate from nativeInit, one MultitrackController, and bounces of the
// loaded project to 16-bit WAV files: mode 0 (BounceType.MIXDOWN) the mix into the first path, 1 (STEMS) each track
// with its mix settings, 2 (UNMIXED_STEMS) each track dry, one path per track. Progress and the end are reported
// through the wrapper's onBounceProgress / onBounceFinished(success, cancelled) on the main thread.
package hooklib;

import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.File;
import java.io.IOException;

@Implements(className = "com.brirevik.spire.audio.engine.nativewrapper.SpireWireAudioEngine", isInAndroidSdk = false)
public class ShadowSpireWireAudioEngine {
    @RealObject
    private Object real;

    private Object multitrackController;
    private boolean running;
    private volatile Thread bounce;
    private volatile boolean cancelled;

    @Implementation
    protected void nativeInit(float sampleRate, int bufferSize, String cacheDir) {
        LocalEngine.sampleRate = Math.round(sampleRate);
    }

    @Implementation
    protected synchronized Object getNativeMultitrackController() {
        if (multitrackController == null) {
            try {
                multitrackController = Class.forName("com.brirevik.spire.audio.engine.nativewrapper.MultitrackController",
                        true, real.getClass().getClassLoader()).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        return multitrackController;
    }

    @Implementation
    protected synchronized boolean start() {
        running = true;
        return true;
    }

    @Implementation
    protected synchronized boolean stopSynchronously() {
        running = false;
        return true;
    }

    @Implementation
    protected void doWorkOnUIThread() {
        // The callbacks are posted to the main thread as they happen.
    }

    @Implementation
    protected synchronized boolean bounce(String[] outputPaths, int mode) {
        if (bounce != null || LocalEngine.project() == null || outputPaths == null || outputPaths.length == 0
                || mode < 0 || mode > 2) {
            return false;
        }
        cancelled = false;
        bounce = new Thread(() -> runBounce(outputPaths, mode), "local-engine-bounce");
        bounce.setDaemon(true);
        bounce.start();
        return true;
    }

    private void runBounce(String[] paths, int mode) {
        boolean ok = true;
        try {
            int frames = (int) Math.ceil(LocalEngine.durationSeconds() * LocalEngine.sampleRate);
            int files = mode == 0 ? 1 : Math.min(paths.length, LocalEngine.tracks().length());
            for (int i = 0; i < files && !cancelled; i++) {
                float[][] audio = mode == 0 ? LocalEngine.mix(frames, true) : LocalEngine.render(i, frames, mode == 1);
                if (!cancelled) {
                    LocalEngine.writeWav(new File(paths[i]), audio);
                }
                float progress = (i + 1) / (float) files;
                post(() -> call("onBounceProgress", new Class<?>[]{float.class}, progress));
            }
        } catch (IOException | RuntimeException e) {
            ok = false;
        }
        boolean success = ok && !cancelled;
        boolean wasCancelled = cancelled;
        if (wasCancelled) {
            for (String p : paths) {
                new File(p).delete();
            }
        }
        synchronized (this) {
            bounce = null;
        }
        post(() -> call("onBounceFinished", new Class<?>[]{boolean.class, boolean.class}, success, wasCancelled));
    }

    @Implementation
    protected boolean cancelBounce() {
        if (bounce == null) {
            return false;
        }
        cancelled = true;
        return true;
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private void call(String name, Class<?>[] types, Object... args) {
        try {
            real.getClass().getMethod(name, types).invoke(real, args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
