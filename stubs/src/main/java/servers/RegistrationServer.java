package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Stand-in for the maker's device registration server (POST {base}/registration, the body of
 * registration/data/RegistrationRequestMetadata, the reply of RegistrationResponseMetadata), a small
 * HTTP server on this machine's loopback. It keeps the devices it has registered (by serial number,
 * with the owner's name and e-mail) and answers each request from that and from its rules:
 * a name, a serial number and an e-mail address that can receive mail (not at a reserved domain,
 * RFC 2606/6761) are needed, and a device registered to one e-mail address is refused to another.
 * A refusal is a normal reply {"success":false,"errorMessage":...}, which the app shows; a body that
 * is not a registration request gets HTTP 400.
 * The app is pointed at it by the system property {@link #URL_PROPERTY} (see RegistrationModule).
 */
public final class RegistrationServer implements Closeable {

    /** The property RegistrationModule reads for the server's base URL. */
    public static final String URL_PROPERTY = "spire.registration.url";

    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@([A-Za-z0-9-]+\\.)+[A-Za-z]{2,}");

    /** One device's registration as the server keeps it. */
    public static final class Registration {
        public final String serialNumber;
        public final String firstName;
        public final String email;
        public final String productId;
        public final boolean allowNotifications;

        Registration(String serialNumber, String firstName, String email, String productId, boolean allowNotifications) {
            this.serialNumber = serialNumber;
            this.firstName = firstName;
            this.email = email;
            this.productId = productId;
            this.allowNotifications = allowNotifications;
        }
    }

    private final HttpServer server;
    private final Map<String, Registration> bySerial = new LinkedHashMap<>();
    private int requests;

    private RegistrationServer(HttpServer server) {
        this.server = server;
    }

    /** Starts a server on a free port of the loopback address. */
    public static RegistrationServer start() throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        RegistrationServer s = new RegistrationServer(http);
        http.createContext("/api/registration", s::handle);
        http.start();
        return s;
    }

    /** The base URL the app's Retrofit takes (ends with a slash). */
    public String baseUrl() {
        InetSocketAddress a = server.getAddress();
        return "http://" + a.getAddress().getHostAddress() + ":" + a.getPort() + "/api/";
    }

    /** The registration of the device with [serialNumber], or null. */
    public synchronized Registration registration(String serialNumber) {
        return bySerial.get(serialNumber);
    }

    /** How many registration requests came in (refused ones too). */
    public synchronized int requests() {
        return requests;
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                reply(exchange, 405, refusal("Only POST is served here"));
                return;
            }
            JSONObject request;
            try {
                request = new JSONObject(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
            } catch (JSONException e) {
                reply(exchange, 400, refusal("The request is not JSON"));
                return;
            }
            reply(exchange, 200, register(request));
        } catch (JSONException e) {
            reply(exchange, 500, "{}");
        } finally {
            exchange.close();
        }
    }

    private synchronized String register(JSONObject request) throws JSONException {
        requests++;
        String serial = request.optString("serialNumber", "").trim();
        String name = request.optString("firstName", "").trim();
        String email = request.optString("email", "").trim();
        String product = request.optString("productId", "");
        boolean notifications = request.optBoolean("allowNotifications", false);
        log("request " + request);
        if (serial.isEmpty()) {
            return refusal("The device's serial number is missing.");
        }
        if (name.isEmpty()) {
            return refusal("Please enter your first name.");
        }
        if (!EMAIL.matcher(email).matches()) {
            return refusal("\"" + email + "\" is not an e-mail address.");
        }
        String domain = email.substring(email.indexOf('@') + 1).toLowerCase(Locale.ROOT);
        if (isReservedDomain(domain)) {
            return refusal("E-mail addresses at " + domain + " can't receive mail. Please use another address.");
        }
        Registration existing = bySerial.get(serial);
        if (existing != null && !existing.email.equalsIgnoreCase(email)) {
            return refusal("This Spire (" + serial + ") is already registered to another owner.");
        }
        bySerial.put(serial, new Registration(serial, name, email, product, notifications));
        log("registered " + serial + " to " + name + " <" + email + ">");
        return new JSONObject().put("success", true).toString();
    }

    /** Domains reserved for examples and tests (RFC 2606, RFC 6761): no mail is delivered there. */
    private static boolean isReservedDomain(String domain) {
        for (String reserved : new String[] {"example.com", "example.net", "example.org"}) {
            if (domain.equals(reserved) || domain.endsWith("." + reserved)) {
                return true;
            }
        }
        return domain.endsWith(".test") || domain.endsWith(".example") || domain.endsWith(".invalid")
                || domain.endsWith(".localhost");
    }

    private static String refusal(String message) {
        try {
            return new JSONObject().put("success", false).put("errorMessage", message).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }

    static void reply(HttpExchange exchange, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void log(String line) {
        System.out.println("[registration-server] " + line);
    }

    /** Runs on its own: prints its base URL and serves until stopped. */
    public static void main(String[] args) throws IOException {
        RegistrationServer s = start();
        System.out.println("registration server at " + s.baseUrl() + " (-D" + URL_PROPERTY + "=" + s.baseUrl() + ")");
    }
}
