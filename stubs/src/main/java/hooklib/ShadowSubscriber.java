// Stand-in for the native library hook-lib (the maker's code, which can't be had), for Subscriber.
// A Robolectric shadow, named in robolectric.properties: Robolectric then makes the class's
// System.loadLibrary("hook-lib") a no-op, and runs its native methods here.
//
// Events on <device>:Wire.EVENT_PORT (Wire: text topic, bytes payload). runLoop, on the app's background
// thread (RemoteClient.scheduleRunLoop), hands each one to the real Subscriber on that same thread:
// messageReceived(topic, payload, length), or inputMeterLevelReceived for Wire.INPUT_METER_TOPIC.
// It returns after stop(), a new connect(), or when the device closes the connection.
package hooklib;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(className = "com.brirevik.spire.remote.nativewrapper.Subscriber", isInAndroidSdk = false)
public class ShadowSubscriber {
    @RealObject
    private Object realSubscriber;

    private volatile ShadowRemote.Connection connection;
    /** The connection a runLoop is reading, so that a second runLoop on it returns at once. */
    private ShadowRemote.Connection looping;

    @Implementation
    protected void init() {
    }

    @Implementation
    public boolean connect(String deviceAddress) {
        ShadowRemote.Connection.close(connection);
        connection = ShadowRemote.Connection.open(
                deviceAddress, Wire.EVENT_PORT, ShadowRemote.CONNECT_TIMEOUT_MS, 0);
        return connection != null;
    }

    @Implementation
    public void runLoop() {
        ShadowRemote.Connection current = connection;
        synchronized (this) {
            if (current == null || current == looping) {
                return;
            }
            looping = current;
        }
        try {
            Method messageReceived = realSubscriber.getClass()
                    .getMethod("messageReceived", String.class, byte[].class, int.class);
            Method inputMeterLevelReceived = realSubscriber.getClass()
                    .getMethod("inputMeterLevelReceived", float.class, int.class, int.class, boolean.class);
            while (true) {
                String topic = Wire.readText(current.in);
                byte[] payload = Wire.readBytes(current.in);
                try {
                    if (Wire.INPUT_METER_TOPIC.equals(topic)) {
                        DataInputStream meter = new DataInputStream(
                                new ByteArrayInputStream(payload == null ? new byte[0] : payload));
                        inputMeterLevelReceived.invoke(realSubscriber,
                                meter.readFloat(), meter.readInt(), meter.readInt(), meter.readBoolean());
                    } else {
                        messageReceived.invoke(realSubscriber, topic, payload, payload == null ? 0 : payload.length);
                    }
                } catch (InvocationTargetException | IOException e) {
                    // A listener's failure or a short meter payload loses that event only.
                    Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
                    System.err.println("hooklib.ShadowSubscriber: event " + topic + " failed: " + cause);
                    cause.printStackTrace();
                }
            }
        } catch (IOException e) {
            // stop(), a new connect() or the device closed the connection: the loop ends.
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        } finally {
            synchronized (this) {
                if (looping == current) {
                    looping = null;
                }
            }
        }
    }

    @Implementation
    public void stop() {
        ShadowRemote.Connection.close(connection);
        connection = null;
    }

    @Implementation
    public boolean testConnect(String deviceAddress, int deviceType, String devicePlatform) {
        ShadowRemote.Connection test = ShadowRemote.Connection.open(
                deviceAddress, Wire.EVENT_PORT, ShadowRemote.TEST_CONNECT_TIMEOUT_MS, 0);
        ShadowRemote.Connection.close(test);
        return test != null;
    }
}
