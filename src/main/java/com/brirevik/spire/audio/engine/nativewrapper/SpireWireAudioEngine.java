/*
 * Java side of a native audio engine: it loads the native library, initialises the engine in its
 * constructor, and exposes start, stop and bounce operations as native methods. The
 * onBounceFinished and onBounceProgress methods are kept for lookup by name and forward bounce
 * results to a BounceDelegate. A delegate must be set before a bounce reports back, or completion
 * and progress are logged as errors and dropped.
 */
package com.brirevik.spire.audio.engine.nativewrapper;

import androidx.annotation.Keep;

import com.brirevik.spire.common.utils.DebugUtilsKt;

@Keep
public class SpireWireAudioEngine {
    public interface BounceDelegate {
        void onBounceComplete(boolean success, boolean cancel);
        void onBounceProgressUpdate(float progress);
    }

    static {
        // Runs when the class loads, before any constructor, so nativeInit and the other native
        // methods have an implementation to bind to.
        System.loadLibrary("hook-lib");
    }

    public SpireWireAudioEngine(float samplerate, int bufferSize, String externalCacheDir) {
        nativeInit(samplerate, bufferSize, externalCacheDir);
    }

    public BounceDelegate bounceDelegate = null;

	private MultitrackController multitrackController = null;

	public MultitrackController getMultitrackController() {
		if (multitrackController != null) {
			return multitrackController;
		}
		// Fetched from native code on the first call and cached; a null result is not kept, so the
		// next call asks native code again.
		multitrackController = getNativeMultitrackController();
		return multitrackController;
	}

    @Keep
    public void onBounceFinished(boolean success, boolean cancel) {
        // Without a delegate the completion is reported as an error and discarded, so a bounce
        // must be started only after bounceDelegate is set.
        if (bounceDelegate == null) {
            DebugUtilsKt.zerror("Must have bounce delegate to handle bounce completion");
            return;
        }

        bounceDelegate.onBounceComplete(success, cancel);
    }

    @Keep
    public void onBounceProgress(float progress) {
        if (bounceDelegate == null) {
            DebugUtilsKt.zerror("Must have bounce delegate to handle bounce progress");
            return;
        }

        bounceDelegate.onBounceProgressUpdate(progress);
    }

    public native boolean start();
    public native boolean stopSynchronously();
    public native boolean bounce(String[] outputFullPath, int mode);
    public native boolean cancelBounce();
    public native void doWorkOnUIThread();

	private native void nativeInit(float sampleRate, int bufferSize, String cacheDir);
	private native MultitrackController getNativeMultitrackController();
}
