// Stand-in for the native library hook-lib (the maker's code, which can't be had), for Remote.
// A Robolectric shadow, named in robolectric.properties: Robolectric then makes the class's
// System.loadLibrary("hook-lib") a no-op, and runs its native methods here.
//
// Request/reply on <device>:Wire.COMMAND_PORT, file data on <device>:<port given to connectToDataSocket>,
// both framed as in Wire. The address is the one the app passes to connect(). Commands and replies go
// as they are even when EncryptionUtils has encryption enabled (see ShadowEncryptionUtils).
// The replies are built from the app's SimpleResponse / MessageResponse by reflection (this module is
// compiled before the app), so the send methods are declared to return Object: Robolectric matches a
// shadow method by name and parameter types only.
package hooklib;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(className = "com.brirevik.spire.remote.nativewrapper.Remote", isInAndroidSdk = false)
public class ShadowRemote {
    /**
     * Native error codes, as remote/RemoteErrorMapper.kt maps them: 1 -> 3, the app's timeout (the heartbeat
     * and the handshake treat 3 as timeout); 10 -> 2, taken here for "not connected / connection lost" (the
     * mapper names no disconnected code; any code but 1 makes the app disconnect).
     */
    public static final int ERROR_TIMEOUT = 1;
    public static final int ERROR_NOT_CONNECTED = 10;
    static final int CONNECT_TIMEOUT_MS = 3000;
    static final int TEST_CONNECT_TIMEOUT_MS = 1000;
    static final int REPLY_TIMEOUT_MS = 5000;
    static final int DATA_TIMEOUT_MS = 30000;
    static final int DATA_CHUNK_SIZE = 64 * 1024;

    @RealObject
    private Object realRemote;

    private final Object commandLock = new Object();
    /** Set by connect, cleared by disconnect; a command after a timeout or a lost connection reconnects to it. */
    private volatile String deviceAddress;
    private volatile Connection command;
    private volatile Connection data;

    @Implementation
    protected void init() {
    }

    @Implementation
    public boolean connect(String deviceAddress) {
        this.deviceAddress = deviceAddress;
        Connection.close(command);
        synchronized (commandLock) {
            command = Connection.open(deviceAddress, Wire.COMMAND_PORT, CONNECT_TIMEOUT_MS, REPLY_TIMEOUT_MS);
            return command != null;
        }
    }

    @Implementation
    public boolean disconnect() {
        deviceAddress = null;
        Connection.close(command);
        command = null;
        return true;
    }

    @Implementation
    public boolean testConnect(String deviceAddress, int deviceType, String devicePlatform) {
        Connection connection = Connection.open(deviceAddress, Wire.COMMAND_PORT, TEST_CONNECT_TIMEOUT_MS, 0);
        Connection.close(connection);
        return connection != null;
    }

    @Implementation
    public Object sendSimpleMessage(String header, String message) {
        return send(header, message, false);
    }

    @Implementation
    protected Object sendEmptySimpleMessage(String header) {
        return send(header, null, false);
    }

    @Implementation
    public Object sendResponseMessage(String header, String message) {
        return send(header, message, true);
    }

    @Implementation
    protected Object sendEmptyResponseMessage(String header) {
        return send(header, null, true);
    }

    /** One request, one reply (Wire: text header, text body / int code, text error, text response). */
    private Object send(String header, String body, boolean withResponse) {
        synchronized (commandLock) {
            String address = deviceAddress;
            if (address == null) {
                return reply(withResponse, ERROR_NOT_CONNECTED, "Not connected", null);
            }
            Connection connection = command;
            if (connection == null) {
                connection = Connection.open(address, Wire.COMMAND_PORT, CONNECT_TIMEOUT_MS, REPLY_TIMEOUT_MS);
                if (connection == null) {
                    return reply(withResponse, ERROR_NOT_CONNECTED, "Could not connect to " + address, null);
                }
                command = connection;
            }
            try {
                Wire.writeText(connection.out, header);
                Wire.writeText(connection.out, body);
                connection.out.flush();
                int code = connection.in.readInt();
                String errorMessage = Wire.readText(connection.in);
                String response = Wire.readText(connection.in);
                return reply(withResponse, code, errorMessage, response);
            } catch (SocketTimeoutException e) {
                // A late reply must not be taken for the next request's: start over on a new connection.
                dropCommand(connection);
                return reply(withResponse, ERROR_TIMEOUT, "No reply to " + header + " within " + REPLY_TIMEOUT_MS + " ms", null);
            } catch (IOException e) {
                dropCommand(connection);
                return reply(withResponse, ERROR_NOT_CONNECTED, "Connection lost: " + e, null);
            }
        }
    }

    private void dropCommand(Connection connection) {
        Connection.close(connection);
        if (command == connection) {
            command = null;
        }
    }

    /** A SimpleResponse or MessageResponse; a failure always carries a message, or SimpleResponse would drop its code. */
    private Object reply(boolean withResponse, int code, String errorMessage, String response) {
        boolean success = code == 0;
        if (!success && errorMessage == null) {
            errorMessage = "Error " + code;
        }
        String name = "com.brirevik.spire.remote.nativewrapper." + (withResponse ? "MessageResponse" : "SimpleResponse");
        try {
            Class<?> type = Class.forName(name, true, realRemote.getClass().getClassLoader());
            if (withResponse) {
                return type.getConstructor(boolean.class, int.class, String.class, String.class)
                        .newInstance(success, code, errorMessage, response);
            }
            return type.getConstructor(boolean.class, int.class, String.class).newInstance(success, code, errorMessage);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot build " + name, e);
        }
    }

    @Implementation
    public boolean connectToDataSocket(int port) {
        Connection.close(data);
        data = null;
        String address = deviceAddress;
        if (address == null) {
            return false;
        }
        data = Connection.open(address, port, CONNECT_TIMEOUT_MS, DATA_TIMEOUT_MS);
        return data != null;
    }

    @Implementation
    public void disconnectDataSocket() {
        Connection.close(data);
        data = null;
    }

    @Implementation
    public int getDataChunkSize() {
        return DATA_CHUNK_SIZE;
    }

    /**
     * Raw bytes into the buffer from index 0 (the app reads them from index 0; position and limit stay),
     * at most bytesToRead and the buffer's capacity; blocks for at least one byte. -1 on error or end.
     */
    @Implementation
    public int readFromDataSocket(ByteBuffer byteBuffer, int bytesToRead) {
        Connection connection = data;
        int length = Math.min(bytesToRead, byteBuffer.capacity());
        if (connection == null || length <= 0) {
            return -1;
        }
        try {
            byte[] bytes = new byte[length];
            int count = connection.in.read(bytes, 0, length);
            if (count > 0) {
                ByteBuffer target = byteBuffer.duplicate();
                target.clear();
                target.put(bytes, 0, count);
            }
            return count < 0 ? -1 : count;
        } catch (IOException e) {
            return -1;
        }
    }

    /** One word (Wire text); null on error. The buffer is not needed here. */
    @Implementation
    public String readStringFromDataSocket(ByteBuffer byteBuffer) {
        Connection connection = data;
        if (connection == null) {
            return null;
        }
        try {
            return Wire.readText(connection.in);
        } catch (IOException e) {
            return null;
        }
    }

    /** The buffer's bytes from index 0 to bytesToWrite (the app fills them from index 0), raw. Count or -1. */
    @Implementation
    public int writeToDataSocket(ByteBuffer byteBuffer, int bytesToWrite) {
        Connection connection = data;
        if (connection == null || bytesToWrite < 0 || bytesToWrite > byteBuffer.capacity()) {
            return -1;
        }
        try {
            byte[] bytes = new byte[bytesToWrite];
            ByteBuffer source = byteBuffer.duplicate();
            source.clear();
            source.get(bytes);
            connection.out.write(bytes);
            connection.out.flush();
            return bytesToWrite;
        } catch (IOException e) {
            return -1;
        }
    }

    /** One word (Wire text). The UTF-8 length, or -1. */
    @Implementation
    public int writeStringToDataSocket(String message) {
        Connection connection = data;
        if (connection == null) {
            return -1;
        }
        try {
            Wire.writeText(connection.out, message);
            connection.out.flush();
            return message == null ? 0 : message.getBytes(StandardCharsets.UTF_8).length;
        } catch (IOException e) {
            return -1;
        }
    }

    /** A socket with its framed streams (also used by ShadowSubscriber). */
    static final class Connection {
        final Socket socket;
        final DataInputStream in;
        final DataOutputStream out;

        private Connection(Socket socket) throws IOException {
            this.socket = socket;
            this.in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            this.out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
        }

        /** Null if the address is null or the device can't be reached within connectTimeoutMs. */
        static Connection open(String address, int port, int connectTimeoutMs, int readTimeoutMs) {
            if (address == null) {
                return null;
            }
            Socket socket = new Socket();
            try {
                socket.connect(new InetSocketAddress(address, port), connectTimeoutMs);
                socket.setSoTimeout(readTimeoutMs);
                socket.setTcpNoDelay(true);
                return new Connection(socket);
            } catch (IOException | IllegalArgumentException e) {
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
                return null;
            }
        }

        static void close(Connection connection) {
            if (connection != null) {
                try {
                    connection.socket.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
