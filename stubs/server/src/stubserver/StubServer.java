// Stand-in for the app's HTTP servers: one small server on port 80 for every host in stubs/hosts.
// GET serves stubs/server/www/<host>/<path>; the scripts the app calls are answered by the endpoints below,
// which do their work on the data files in stubs/server/data/.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class StubServer {

    public static final File ROOT = new File(System.getProperty("stubserver.root", "stubs/server"));
    public static final File DATA = new File(ROOT, "data");

    /** Answers a script's request from its form and query parameters. */
    interface Endpoint {
        String answer(Map<String, String> form) throws IOException;
    }

    static final Map<String, Endpoint> ENDPOINTS = new HashMap<>();

    static {
        ENDPOINTS.put("getM3UPlaylist.php", Shell::playlist);
        ENDPOINTS.put("setLastOnline.php", Shell::lastOnline);
        ENDPOINTS.put("checkMessage.php", Shell::checkMessage);
        ENDPOINTS.put("GetDeviceID.php", Access::deviceState);
        ENDPOINTS.put("chargeIPTV.php", Access::chargeIPTV);
        ENDPOINTS.put("cancelPlan.php", Access::cancelPlan);
        ENDPOINTS.put("get.php", Iptv::playlist);
        ENDPOINTS.put("xmltv.php", Iptv::guide);
        VpnAccounts.register(ENDPOINTS);
    }

    private static HttpServer server;

    /** Starts the server once, on port 80 of the address stubs/hosts gives localhost; when it is taken, one is already running. */
    public static synchronized void ensureStarted() throws IOException {
        if (server != null)
            return;
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("localhost"), 80), 50);
        } catch (BindException e) {
            return;
        }
        server.setExecutor(Executors.newFixedThreadPool(8));
        server.createContext("/", StubServer::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        ensureStarted();
        System.out.println("stub server on port 80, serving " + ROOT.getAbsolutePath());
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        int status = 200;
        Endpoint endpoint = ENDPOINTS.get(path.substring(path.lastIndexOf('/') + 1));
        if (endpoint != null) {
            Map<String, String> form = parseForm(exchange.getRequestURI().getRawQuery());
            form.putAll(parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            body = endpoint.answer(form).getBytes(StandardCharsets.UTF_8);
        } else {
            File file = new File(new File(ROOT, "www/" + host), path);
            if (file.isFile() && file.getCanonicalPath().startsWith(new File(ROOT, "www").getCanonicalPath())) {
                body = Files.readAllBytes(file.toPath());
            } else {
                status = 404;
                body = "Not found".getBytes(StandardCharsets.UTF_8);
            }
        }
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static Map<String, String> parseForm(String encoded) {
        Map<String, String> form = new HashMap<>();
        if (encoded == null || encoded.isEmpty())
            return form;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return form;
    }

    /** The lines of a data file, or none when it doesn't exist yet. */
    static java.util.List<String> lines(String name) throws IOException {
        File file = new File(DATA, name);
        return file.exists() ? Files.readAllLines(file.toPath()) : new java.util.ArrayList<>();
    }

    /** Adds a line to a data file. */
    static synchronized void append(String name, String line) throws IOException {
        Files.writeString(new File(DATA, name).toPath(), line + "\n", StandardCharsets.UTF_8,
                java.nio.file.StandardOpenOption.CREATE, java.nio.file.StandardOpenOption.APPEND);
    }
}
