// Stand-in for the native library hook-lib (the maker's code, which can't be had), for MultitrackController.
// A Robolectric shadow, named in robolectric.properties: Robolectric then makes the class's
// System.loadLibrary("hook-lib") a no-op, and runs its native methods here.
// The transport of the phone's engine (LocalEngine): play mixes the loaded project's clips and runs the playhead in
// real time to the project's end; pause keeps the playhead, stop returns it to 0; the mix settings go into the mix.
// As the native does, it reports back through the wrapper's onTransportStateChanged(ordinal of TransportState:
// 0 stopped, 1 playing) and onPlayheadSecondsChanged, on the app's main thread.
package hooklib;

import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

@Implements(className = "com.brirevik.spire.audio.engine.nativewrapper.MultitrackController", isInAndroidSdk = false)
public class ShadowMultitrackController {
    private static final int STOPPED = 0;
    private static final int PLAYING = 1;
    private static final ScheduledExecutorService CLOCK = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "local-engine-clock");
        t.setDaemon(true);
        return t;
    });

    @RealObject
    private Object real;

    private int state = STOPPED;
    private double playheadBase;
    private long startedAt;
    private double end;
    private ScheduledFuture<?> ticker;
    /** The mix being played (what a sound card would be fed), [2][frames]. */
    private float[][] playing;

    private synchronized double playhead() {
        if (state != PLAYING) {
            return playheadBase;
        }
        return Math.min(end, playheadBase + (System.nanoTime() - startedAt) / 1e9);
    }

    @Implementation
    protected boolean play() {
        synchronized (this) {
            if (LocalEngine.project() == null) {
                return false;
            }
            if (state == PLAYING) {
                return true;
            }
            end = LocalEngine.durationSeconds();
            try {
                playing = LocalEngine.mix((int) Math.ceil(end * LocalEngine.sampleRate), true);
            } catch (java.io.IOException e) {
                return false;
            }
            if (playheadBase >= end) {
                playheadBase = 0;
            }
            startedAt = System.nanoTime();
            state = PLAYING;
            ticker = CLOCK.scheduleAtFixedRate(this::tick, 50, 50, TimeUnit.MILLISECONDS);
        }
        report(PLAYING, playhead());
        return true;
    }

    private void tick() {
        double p = playhead();
        boolean finished;
        synchronized (this) {
            finished = state == PLAYING && p >= end;
        }
        if (finished) {
            halt(end);
        } else {
            report(-1, p);
        }
    }

    private void halt(double at) {
        synchronized (this) {
            if (ticker != null) {
                ticker.cancel(false);
                ticker = null;
            }
            state = STOPPED;
            playheadBase = at;
            playing = null;
        }
        report(STOPPED, at);
    }

    @Implementation
    protected boolean pause() {
        halt(playhead());
        return true;
    }

    @Implementation
    protected boolean stop() {
        halt(0);
        return true;
    }

    @Implementation
    protected boolean seek(float seconds) {
        if (seconds < 0 || LocalEngine.project() == null) {
            return false;
        }
        synchronized (this) {
            playheadBase = Math.min(seconds, LocalEngine.durationSeconds());
            startedAt = System.nanoTime();
        }
        report(-1, playhead());
        return true;
    }

    private static boolean hasTrack(int index) {
        return index >= 0 && index < LocalEngine.tracks().length();
    }

    @Implementation
    protected boolean setTrackGainDB(int trackIndex, float gainDb) {
        if (!hasTrack(trackIndex)) {
            return false;
        }
        LocalEngine.gainsDb.put(trackIndex, gainDb);
        return true;
    }

    @Implementation
    protected boolean setTrackMute(int trackIndex, boolean mute) {
        if (!hasTrack(trackIndex)) {
            return false;
        }
        LocalEngine.mutes.put(trackIndex, mute);
        return true;
    }

    @Implementation
    protected boolean setTrackPan(int trackIndex, float pan) {
        if (!hasTrack(trackIndex)) {
            return false;
        }
        LocalEngine.pans.put(trackIndex, pan);
        return true;
    }

    @Implementation
    protected boolean setTrackStereoize(int trackIndex, boolean stereoize) {
        return hasTrack(trackIndex);
    }

    /** The native's callbacks, on the main thread: the transport state (when >= 0) and the playhead. */
    private void report(int transportState, double playhead) {
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                if (transportState >= 0) {
                    real.getClass().getMethod("onTransportStateChanged", int.class).invoke(real, transportState);
                }
                real.getClass().getMethod("onPlayheadSecondsChanged", float.class).invoke(real, (float) playhead);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
    }
}
