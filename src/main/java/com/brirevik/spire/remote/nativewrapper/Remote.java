package com.brirevik.spire.remote.nativewrapper;

import androidx.annotation.Keep;

import java.nio.ByteBuffer;

/**
 * Wrapper of the Hookup Command
 * Java -> JNI -> c++
 */
@Keep // Used from JNI
public class Remote implements RemoteApi {

    static {
        // Runs once, when the class initializes. Every native method here binds to this library,
        // so it must be loaded before the first native call.
        System.loadLibrary("hook-lib");
    }

    /**
     * Native setup for this instance. It runs before any other native method can be called on the
     * object.
     */
    public Remote() {
        init();
    }

    /**
     * Set up the connection to the Spire device at the given address
     * Actual protocol handled by the native hook-lib
     * @param deviceAddress Address of the Spire Device
     * @return true if connection is successfully established
     */
    public native boolean connect(String deviceAddress);

    public native boolean disconnect();

    public native boolean testConnect(String deviceAddress, int deviceType, String devicePlatform);

    /**
     * Attempts to establish a data connection
     * @param port the data port
     * @return true if data port is acquired
     */
    public native boolean connectToDataSocket(int port);

    /**
     * @see RemoteApi#disconnectDataSocket
     */
    public native void disconnectDataSocket();

    /**
     * @see RemoteApi#getDataChunkSize
     */
    public native int getDataChunkSize();

    /**
     * @see RemoteApi#readFromDataSocket
     */
    public native int readFromDataSocket(ByteBuffer byteBuffer, int bytesToRead);

    /**
     * @see RemoteApi#readStringFromDataSocket
     */
    public native String readStringFromDataSocket(ByteBuffer byteBuffer);

    /**
     * @see RemoteApi#writeToDataSocket
     */
    public native int writeToDataSocket(ByteBuffer byteBuffer, int bytesToWrite);

    /**
     * @see RemoteApi#writeStringToDataSocket
     */
    public native int writeStringToDataSocket(String message);

    /**
     * Sends a message to the Spire device. Expects a no-error success response.
     * Used for commands to the Spire device that don't expect a return value.
     * Actual protocol handled by the native hook-lib.
     * @param header Request header for the remote command
     * @param message Message sent with the request
     * @return Response to the send
     */
    public native SimpleResponse sendSimpleMessage(String header, String message);

    /**
     * Sends only the header, without a message, through the native
     * {@link #sendEmptySimpleMessage} call.
     * @param header Request header for the remote command
     * @return Response to the send
     */
    public SimpleResponse sendSimpleMessage(String header) {
        // Header-only sends use their own native entry point, not the two-argument overload with a
        // null message.
        return sendEmptySimpleMessage(header);
    }

    /**
     * Sends a message to the Spire device. Expects a no-error success response but also
     * a String response value. Used for commands to the Spire device that
     * expect a return value.
     * Actual protocol handled by the native hook-lib
     * @param header Request header for the remote command
     * @param message Message sent with the request
     * @return Response to the send
     */
    public native MessageResponse sendResponseMessage(String header, String message);

    /**
     * Sends only the header, without a message, through the native
     * {@link #sendEmptyResponseMessage} call.
     * @param header Request header for the remote command
     * @return Response to the send
     */
    public MessageResponse sendResponseMessage(String header) {
        // Same pattern as the simple variant. The header goes alone through a separate native
        // call.
        return sendEmptyResponseMessage(header);
    }

    /**
     * Initialize the native library
     */
    private native void init();

    /**
     * Native call that sends a header with no message content.
     * @param header Request header for the remote command
     * @return Response to the send
     */
    private native MessageResponse sendEmptyResponseMessage(String header);

    /**
     * Native call that sends a header with no message content.
     * @return Response to the send
     */
    private native SimpleResponse sendEmptySimpleMessage(String header);
}
