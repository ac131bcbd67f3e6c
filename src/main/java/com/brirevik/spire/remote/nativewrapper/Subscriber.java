package com.brirevik.spire.remote.nativewrapper;

import androidx.annotation.Keep;

import java.nio.charset.StandardCharsets;

import timber.log.Timber;

/**
 * Wrapper of the Hookup Command
 * Java -> JNI -> c++
 */
@Keep // Used from JNI
@SuppressWarnings("unused")
public class Subscriber implements SubscriberType {

    private SubscriberListener listener;

    static {
        // Same library as Remote. System.loadLibrary ignores later loads of a name this class
        // loader has already loaded.
        System.loadLibrary("hook-lib");
    }

    public Subscriber() {
        init();
    }

    /**
     * @see SubscriberType#connect
     */
    public native boolean connect(String deviceAddress);

    /**
     * @see SubscriberType#runLoop
     */
    public native void runLoop();

    /**
     * @see SubscriberType#stop
     */
    public native void stop();

    public native boolean testConnect(String deviceAddress, int deviceType, String devicePlatform);

    /**
     * @see SubscriberType#setSubscriberListener
     */
    public void setSubscriberListener(SubscriberListener listener) {
        this.listener = listener;
    }

    /**
     * Initialize the native library.
     */
    private native void init();

    /**
     * Called from native code. Callbacks are silently discarded until setSubscriberListener has
     * been given a listener.
     */
    @Keep // Used from JNI
    public void messageReceived(String header, byte[] rawMessage, int bufferLength) {
        if (listener == null) { return; }

        if (header == null) {
            // Messages without a header are logged and dropped
            Timber.e("Subscriber message header was null");
            return;
        } else {
            if (rawMessage == null) {
                // A null body is still forwarded as a null message. Only a null header stops
                // delivery.
                listener.onMessage(header, null);
            } else {
                // The body is decoded as UTF-8 across the whole array, and bufferLength plays no
                // part in the decoding.
                String message = new String(rawMessage, StandardCharsets.UTF_8);
                listener.onMessage(header, message);
            }
        }
    }

    @Keep // Used from JNI
    public void inputMeterLevelReceived(float level, int inputId, int channelId, boolean clipped) {
        // Meter readings are dropped the same way as messages while no listener is set.
        if (listener == null) { return; }

        listener.onInputMeterLevel(level, inputId, channelId, clipped);
    }
}
