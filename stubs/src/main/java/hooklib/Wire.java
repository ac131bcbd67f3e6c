// The wire between hook-lib's stand-in (the hooklib.Shadow* natives in the app) and the stand-in device
// (device.StandInDevice): our own framing over TCP, since the real library's protocol can't be had.
//
// On the device's address:
//   COMMAND_PORT  request/reply. Request: text(header) text(body, null when the app sends none).
//                 Reply: int(error code, 0 = success; the codes of the app's remote/RemoteErrorMapper.kt)
//                 text(error message, null on success) text(response JSON, null when there is none).
//   EVENT_PORT    events, device to app: text(topic) bytes(payload). Topic INPUT_METER_TOPIC carries an
//                 input meter level: payload = float level, int input id, int channel id, boolean clipped
//                 (DataOutputStream order), handed to Subscriber.inputMeterLevelReceived.
//   data port     the port the app gives connectToDataSocket (44325): raw bytes and the words of the
//                 app's remote/GetFileTask.kt and SendFileTask.kt, each word as text().
// text() = int length (-1 for null) + that many UTF-8 bytes; bytes() = int length + bytes; ints big-endian.
package hooklib;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public final class Wire {
    public static final int COMMAND_PORT = 44321;
    public static final int EVENT_PORT = 44322;
    public static final String INPUT_METER_TOPIC = "#inputMeterLevel";

    private Wire() {
    }

    public static void writeText(DataOutputStream out, String text) throws IOException {
        if (text == null) {
            out.writeInt(-1);
        } else {
            writeBytes(out, text.getBytes(StandardCharsets.UTF_8));
        }
    }

    public static String readText(DataInputStream in) throws IOException {
        byte[] bytes = readBytes(in);
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }

    public static void writeBytes(DataOutputStream out, byte[] bytes) throws IOException {
        out.writeInt(bytes.length);
        out.write(bytes);
    }

    public static byte[] readBytes(DataInputStream in) throws IOException {
        int length = in.readInt();
        if (length < 0) {
            return null;
        }
        byte[] bytes = new byte[length];
        in.readFully(bytes);
        return bytes;
    }
}
