package servers;

import android.net.Uri;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the file host behind shared-project links (Transfer+), a small HTTP server on this
 * machine's loopback. It holds the files uploaded or published to it: PUT/POST /files/{name} stores
 * the body, GET /files/{name} answers the bytes it holds (with their length), else 404.
 * {@link #link} makes the link a user is sent: the app's placeholder link host with t= naming the
 * download URL on this server, so the link itself points the app's download here; {@link #branchLink}
 * the same link in its Branch form, whose data BranchLinkService answers.
 * main(--file path ...): serves those files and prints each one's link.
 */
public final class ShareLinkServer implements Closeable {

    private final HttpServer server;
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> branchLinks = new ConcurrentHashMap<>();
    private final AtomicLong nextClickId = new AtomicLong(System.currentTimeMillis());

    private ShareLinkServer(HttpServer server) {
        this.server = server;
    }

    /** Starts a server on a free port of the loopback address, holding no files yet. */
    public static ShareLinkServer start() throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        ShareLinkServer s = new ShareLinkServer(http);
        http.createContext("/files/", s::handle);
        http.start();
        return s;
    }

    /** Holds [bytes] under [name]; returns the URL they download from. */
    public String publish(String name, byte[] bytes) {
        files.put(name, bytes.clone());
        InetSocketAddress a = server.getAddress();
        return "http://" + a.getAddress().getHostAddress() + ":" + a.getPort() + "/files/" + name;
    }

    /** The shared link for [name] (published before) as a user receives it, titled [title]. */
    public String link(String name, String title) {
        InetSocketAddress a = server.getAddress();
        String url = "http://" + a.getAddress().getHostAddress() + ":" + a.getPort() + "/files/" + name;
        return "https://links.vendor.example/?t=" + URLEncoder.encode(url, StandardCharsets.UTF_8)
                + "&title=" + URLEncoder.encode(title, StandardCharsets.UTF_8);
    }

    /**
     * The same link in its Branch form: spire://open?link_click_id=..., whose data (the download URL,
     * its title and analytics tag, clicked) is recorded here under that id for the Branch service
     * stand-in (BranchLinkService) to answer.
     */
    public String branchLink(String name, String title) {
        Uri https = Uri.parse(link(name, title));
        String clickId = Long.toString(nextClickId.incrementAndGet());
        try {
            branchLinks.put(clickId, new JSONObject().put("+clicked_branch_link", true).put("t", https.getQueryParameter("t"))
                    .put("title", title).put("a", ""));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return "spire://open?link_click_id=" + clickId;
    }

    /** The data recorded for a Branch link's [clickId], or null for a link it never published. */
    public JSONObject branchLinkData(String clickId) {
        return branchLinks.get(clickId);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String name = exchange.getRequestURI().getPath().substring("/files/".length());
            String method = exchange.getRequestMethod();
            if (method.equals("PUT") || method.equals("POST")) {
                try (InputStream in = exchange.getRequestBody()) {
                    files.put(name, in.readAllBytes());
                }
                exchange.sendResponseHeaders(201, -1);
                return;
            }
            byte[] bytes = files.get(name);
            if (bytes == null || !method.equals("GET")) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } finally {
            exchange.close();
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        ShareLinkServer s = start();
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("--file")) {
                String name = Paths.get(args[i + 1]).getFileName().toString();
                s.publish(name, Files.readAllBytes(Paths.get(args[i + 1])));
                System.out.println(s.link(name, name));
            }
        }
    }
}
