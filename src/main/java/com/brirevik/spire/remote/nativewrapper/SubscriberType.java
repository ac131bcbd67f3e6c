package com.brirevik.spire.remote.nativewrapper;

import androidx.annotation.Keep;

/**
 * Java side of the native subscriber. Native code reports back through messageReceived and
 * inputMeterLevelReceived, which must keep these signatures.
 */
public interface SubscriberType {

    /**
     * Set up the connection to the Spire device at the given address
     * Actual protocol handled by the native hook-lib
     * @param deviceAddress Address of the Spire Device
     * @return true if connection is successfully established
     */
    boolean connect(String deviceAddress);

    /**
     * Runs the Subscriber loop
     */
    void runLoop();

    /**
     * Tells the Subscriber loop to stop, if it is running
     */
    void stop();

    /**
     * Set the class that will receive notifications from the Subscriber
     * @param listener the class that notifications should be sent too.
     */
    void setSubscriberListener(SubscriberListener listener);

    /**
     * Called from native code for each received message (header and body).
     */
    @Keep // Used from JNI
    void messageReceived(String header, byte[] rawMessage, int bufferLength);

    /**
     * Kept for JNI, like messageReceived. Meter readings come through this separate path and never
     * reach onMessage.
     */
    @Keep
    void inputMeterLevelReceived(float level, int inputId, int channelId, boolean clipped);

    /**
     * Interface for communicating with the class that called {@link #setSubscriberListener}
     */
    interface SubscriberListener {
        /**
         * Listener method for all Subscriber messages except input meter levels
         * (IE everything except the {@link #inputMeterLevelReceived} callback)
         */
        void onMessage(String header, String message);

        /**
         * Listener method for receiving input meter levels
         */
        void onInputMeterLevel(float level, int inputId, int channelId, boolean clipped);
    }
}
