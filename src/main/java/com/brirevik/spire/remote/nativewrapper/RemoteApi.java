package com.brirevik.spire.remote.nativewrapper;

import java.nio.ByteBuffer;

/**
 * Representation of the native hook-lib API
 */
public interface RemoteApi {

    /**
     * Returned by the data socket read and write calls when the socket operation failed.
     */
    int SOCKET_ERROR = -1;

    /**
     * Set up the connection to the Spire device at the given address
     * Actual protocol handled by the native hook-lib
     * @param deviceAddress Address of the Spire Device
     * @return true if connection is successfully established
     */
    boolean connect(String deviceAddress);

    /**
     * Connect to the indicated socket on the device.
     * @param port port number of the socket
     * @return true if the socket was successfully acquired
     */
    boolean connectToDataSocket(int port);

    /**
     * Disconnect the data socket, if connected.
     */
    void disconnectDataSocket();

    /**
     * Chunk size reported by the native layer for data socket transfers.
     */
    int getDataChunkSize();

    /**
     * Reads from the socket opened by connectToDataSocket into the caller's buffer, with len
     * passed through to native code.
     */
    int readFromDataSocket(ByteBuffer buf, int len);

    String readStringFromDataSocket(ByteBuffer buf);

    /**
     * Write counterpart of readFromDataSocket. It takes the caller's buffer and a length.
     */
    int writeToDataSocket(ByteBuffer buf, int len);

    /**
     * String variant that sends the message without a caller-supplied buffer.
     */
    int writeStringToDataSocket(String message);

    /**
     * Disconnects the Remote from the Spire Device
     * @return true if disconnection was successful
     */
    boolean disconnect();

    /**
     * Sends a message to the Spire device. Expects a no-error success response.
     * Used for commands to the Spire device that don't expect a return value.
     * Actual protocol handled by the native hook-lib
     * @param header Request header for the remote command
     * @param message Message sent with the request
     * @return Response to the send
     */
    SimpleResponse sendSimpleMessage(String header, String message);


    /**
     * Sends a message to the Spire device. Expects a no-error success response.
     * Used for commands to the Spire device that don't expect a return value.
     * Actual protocol handled by the native hook-lib
     * @param header Request header for the remote command
     * @return Response to the send
     */
    SimpleResponse sendSimpleMessage(String header);

    /**
     * Sends a message to the Spire device. Expects a no-error success response but also
     * a String response value. Used for commands to the Spire device that
     * expect a return value.
     * Actual protocol handled by the native hook-lib
     * @param header Request header for the remote command
     * @param message Message sent with the request
     * @return Response to the send
     */
    MessageResponse sendResponseMessage(String header, String message);

    /**
     * Sends a message to the Spire device. Expects a no-error success response but also
     * a String response value. Used for commands to the Spire device that
     * expect a return value.
     * Actual protocol handled by the native hook-lib
     * @param header Request header for the remote command
     * @return Response to the send
     */
    MessageResponse sendResponseMessage(String header);
}
