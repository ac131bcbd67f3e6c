package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the maker's firmware server, a small HTTP server on this machine's loopback.
 * It holds the firmware files published to it (machine, version, mandatory or not, bytes) and
 * answers what FirmwareApi asks from them:
 * GET [/{area}]/v{api major}/latest_mandatory and .../latest_optional: {"metadatas":[...]}, for each
 * machine the newest mandatory (resp. optional) file built for that API major, with its size, MD5
 * and SHA-1 computed from the bytes it holds and its URL on this server;
 * GET /files/{name}: the file's bytes. The {area} prefix is the app's secret testing areas
 * (staging, scratch), served from the same files.
 * The app is pointed at it by the system property {@link #URL_PROPERTY} (see FirmwareModule).
 */
public final class FirmwareServer implements Closeable {

    /** The property FirmwareModule (and the testing areas' URL) reads for the server's base URL. */
    public static final String URL_PROPERTY = "spire.firmware.url";

    private static final Pattern METADATA = Pattern.compile("(?:/[a-z]+)?/v(\\d+)/(latest_mandatory|latest_optional)/?");

    /** One published firmware file. */
    private static final class Firmware {
        final String machineName;
        final String version;
        final int apiMajor;
        final boolean mandatory;
        final String releaseNotes;
        final Instant released;
        final String fileName;

        Firmware(String machineName, String version, int apiMajor, boolean mandatory, String releaseNotes,
                 Instant released, String fileName) {
            this.machineName = machineName;
            this.version = version;
            this.apiMajor = apiMajor;
            this.mandatory = mandatory;
            this.releaseNotes = releaseNotes;
            this.released = released;
            this.fileName = fileName;
        }
    }

    private final HttpServer server;
    private final List<Firmware> firmwares = new ArrayList<>();
    private final Map<String, byte[]> files = new LinkedHashMap<>();
    private int downloads;

    private FirmwareServer(HttpServer server) {
        this.server = server;
    }

    /** Starts a server on a free port of the loopback address, holding no firmware yet. */
    public static FirmwareServer start() throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        FirmwareServer s = new FirmwareServer(http);
        http.createContext("/", s::handle);
        http.start();
        return s;
    }

    /** The base URL the app's firmware Retrofit takes. */
    public String baseUrl() {
        InetSocketAddress a = server.getAddress();
        return "http://" + a.getAddress().getHostAddress() + ":" + a.getPort() + "/";
    }

    /**
     * Publishes a firmware file for [machineName] (e.g. gamut-r1) of [version] (major.minor.patch;
     * the major is the remote API major it is built for). Returns its file name, which carries the
     * version, as the device reads it when installing.
     */
    public synchronized String publish(String machineName, String version, boolean mandatory, byte[] bytes,
                                       String releaseNotes) {
        String fileName = machineName + "-" + version + ".raucb";
        int apiMajor = Integer.parseInt(version.split("\\.")[0]);
        firmwares.removeIf(f -> f.fileName.equals(fileName));
        firmwares.add(new Firmware(machineName, version, apiMajor, mandatory, releaseNotes,
                Instant.now().truncatedTo(ChronoUnit.SECONDS), fileName));
        files.put(fileName, bytes.clone());
        log("published " + fileName + " (" + bytes.length + " bytes, " + (mandatory ? "mandatory" : "optional") + ")");
        return fileName;
    }

    /** The bytes of [fileName] change on the server (e.g. uploaded again); its metadata follows them. */
    public synchronized void replaceFile(String fileName, byte[] bytes) {
        if (!files.containsKey(fileName)) {
            throw new IllegalArgumentException("No firmware file " + fileName);
        }
        files.put(fileName, bytes.clone());
    }

    /** How many firmware files were downloaded. */
    public synchronized int downloads() {
        return downloads;
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (!"GET".equals(exchange.getRequestMethod())) {
                RegistrationServer.reply(exchange, 405, "{}");
                return;
            }
            Matcher m = METADATA.matcher(path);
            if (m.matches()) {
                String body = metadatas(Integer.parseInt(m.group(1)), m.group(2).equals("latest_mandatory"));
                log("GET " + path + " -> " + body);
                RegistrationServer.reply(exchange, 200, body);
            } else if (path.startsWith("/files/")) {
                byte[] bytes;
                synchronized (this) {
                    bytes = files.get(path.substring("/files/".length()));
                    if (bytes != null) {
                        downloads++;
                    }
                }
                if (bytes == null) {
                    RegistrationServer.reply(exchange, 404, "{}");
                    return;
                }
                log("GET " + path + " (" + bytes.length + " bytes)");
                exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
                exchange.sendResponseHeaders(200, bytes.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            } else {
                RegistrationServer.reply(exchange, 404, "{}");
            }
        } catch (JSONException e) {
            RegistrationServer.reply(exchange, 500, "{}");
        } finally {
            exchange.close();
        }
    }

    /** For each machine, the newest file of the kind asked for that is built for [apiMajor]. */
    private synchronized String metadatas(int apiMajor, boolean mandatory) throws JSONException {
        Map<String, Firmware> newest = new LinkedHashMap<>();
        for (Firmware f : firmwares) {
            if (f.apiMajor != apiMajor || f.mandatory != mandatory) {
                continue;
            }
            Firmware other = newest.get(f.machineName);
            if (other == null || compareVersions(f.version, other.version) > 0) {
                newest.put(f.machineName, f);
            }
        }
        JSONArray list = new JSONArray();
        for (Firmware f : newest.values()) {
            byte[] bytes = files.get(f.fileName);
            list.put(new JSONObject()
                    .put("machine_name", f.machineName)
                    .put("update_file_mandatory", f.mandatory)
                    .put("update_file_version", f.version)
                    .put("update_file_md5", hex("MD5", bytes))
                    .put("update_file_sha1", hex("SHA-1", bytes))
                    .put("update_file_size", bytes.length)
                    .put("update_file_url", baseUrl() + "files/" + f.fileName)
                    .put("release_notes", f.releaseNotes)
                    .put("release_date", f.released.toString()));
        }
        return new JSONObject().put("metadatas", list).toString();
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static String hex(String algorithm, byte[] bytes) {
        try {
            StringBuilder s = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(bytes)) {
                s.append(String.format("%02x", b));
            }
            return s.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void log(String line) {
        System.out.println("[firmware-server] " + line);
    }

    /** Runs on its own: publishes each --publish machine:version:mandatory|optional:file, prints its base URL. */
    public static void main(String[] args) throws IOException {
        FirmwareServer s = start();
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("--publish")) {
                String[] p = args[i + 1].split(":", 4);
                s.publish(p[0], p[1], p[2].equals("mandatory"),
                        java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(p[3])), "");
            }
        }
        System.out.println("firmware server at " + s.baseUrl() + " (-D" + URL_PROPERTY + "=" + s.baseUrl() + ")");
    }
}
