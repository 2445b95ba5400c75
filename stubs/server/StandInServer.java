package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's own servers: the project web site (project.example) and the app's client
 * service (adz.client.example), both https on port 443 of this machine (a hosts file points the
 * names here). It answers from its own state:
 * <ul>
 * <li>the dating site's hosts ({@link StandInSite#HOSTS}): handed to {@link StandInSite};</li>
 * <li>any host: accepts connections (the boot's reachability check);</li>
 * <li>{@code /services/data/get_changelog.php} (action=gcl, vc, vv, vvc): the changes of the
 * release with that version code, as {@code {"result":{"count":"n","1":"…",…}}};</li>
 * <li>{@code /services/data/current_version.php} (vc, vv): the newest release's version name;</li>
 * <li>{@code /services/state.php} (action=ssus, ssusn, ssusv, device_id, vv, vc): records which
 * service a device reports missing and answers {@code {"result":{"stored":"1"}}};</li>
 * <li>{@code /assets/<name>}: the invitation pictures the app fetches after an install
 * (collage.jpg, ad2.jpg), drawn when the server starts.</li>
 * </ul>
 * Its state comes from the data file ({@link StandInData#FILE}): the releases ({@code [release
 * <version code>]} with {@code name} and each {@code change}), and the site's. Usage: {@code java server.StandInServer [port]
 * [keystore.p12] [password]}; it logs each request to standard out.
 */
public class StandInServer {

    /** A release: its version code, name and recorded changes. */
    static final class Release {
        final int code;
        final String name;
        final List<String> changes = new ArrayList<>();

        Release(int code, String name) {
            this.code = code;
            this.name = name;
        }
    }

    private final Map<Integer, Release> releases = new LinkedHashMap<>();
    /** device id → service name → reported state */
    private final Map<String, Map<String, String>> serviceReports = new LinkedHashMap<>();
    private final Map<String, byte[]> assets = new LinkedHashMap<>();
    private final StandInSite site;
    private HttpsServer server;

    /** A stand-in with the state of the data file {@link StandInData#FILE}. */
    public StandInServer() {
        this(readData());
    }

    private static StandInData readData() {
        try {
            return StandInData.read(Paths.get(StandInData.FILE));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public StandInServer(StandInData data) {
        for (StandInData.Section section : data.sections("release")) {
            addRelease(Integer.parseInt(section.name), section.get("name")).changes.addAll(section.all("change"));
        }
        assets.put("collage.jpg", picture(new Color(0x1e88e5)));
        assets.put("ad2.jpg", picture(new Color(0xe53935)));
        site = new StandInSite(data);
    }

    /** A 320x200 JPEG in one colour with a white band. */
    private static byte[] picture(Color color) {
        BufferedImage image = new BufferedImage(320, 200, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, 320, 200);
        g.setColor(Color.WHITE);
        g.fillRect(0, 80, 320, 40);
        g.dispose();
        return jpeg(image);
    }

    static byte[] jpeg(BufferedImage image) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    public synchronized Release addRelease(int code, String name) {
        Release release = new Release(code, name);
        releases.put(code, release);
        return release;
    }

    public synchronized Map<String, String> getServiceReports(String deviceId) {
        Map<String, String> reports = serviceReports.get(deviceId);
        return reports != null ? new LinkedHashMap<>(reports) : new LinkedHashMap<>();
    }

    /** Listens on 127.0.0.1 at the given port with the key store's key and certificate. */
    public void start(int port, InputStream keyStore, char[] password) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(keyStore, password);
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        String host = ex.getRequestHeaders().getFirst("Host");
        if (StandInSite.HOSTS.contains(host)) {
            site.handle(ex);
            return;
        }
        String path = ex.getRequestURI().getPath();
        Map<String, String> form = parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        if (ex.getRequestURI().getRawQuery() != null) {
            form.putAll(parseForm(ex.getRequestURI().getRawQuery()));
        }
        System.out.println("[stand-in] " + ex.getRequestMethod() + " " + host + path + " " + form);
        switch (path) {
            case "/services/data/get_changelog.php":
                reply(ex, 200, changelog(form), "application/json");
                break;
            case "/services/data/current_version.php":
                reply(ex, 200, newestReleaseName(), "text/plain");
                break;
            case "/services/state.php":
                reply(ex, 200, storeServiceReport(form), "application/json");
                break;
            default:
                byte[] asset = path.startsWith("/assets/") ? asset(path.substring(8)) : null;
                if (asset != null) {
                    ex.getResponseHeaders().add("Content-Type", "image/jpeg");
                    ex.sendResponseHeaders(200, asset.length);
                    try (OutputStream out = ex.getResponseBody()) {
                        out.write(asset);
                    }
                } else {
                    reply(ex, 404, "not found", "text/plain");
                }
        }
    }

    private synchronized byte[] asset(String name) {
        return assets.get(name);
    }

    private synchronized String changelog(Map<String, String> form) {
        Release release = null;
        try {
            release = releases.get(Integer.parseInt(form.getOrDefault("vc", "")));
        } catch (NumberFormatException ignored) {
            // no such release: no changes
        }
        List<String> changes = release != null ? release.changes : new ArrayList<>();
        StringBuilder json = new StringBuilder("{\"result\":{\"count\":\"").append(changes.size()).append('"');
        for (int i = 0; i < changes.size(); i++) {
            json.append(",\"").append(i + 1).append("\":\"").append(escape(changes.get(i))).append('"');
        }
        return json.append("}}").toString();
    }

    private synchronized String newestReleaseName() {
        Release newest = null;
        for (Release release : releases.values()) {
            if (newest == null || release.code > newest.code) {
                newest = release;
            }
        }
        return newest != null ? newest.name : "";
    }

    private synchronized String storeServiceReport(Map<String, String> form) {
        String device = form.get("device_id");
        String name = form.get("ssusn");
        if (!"ssus".equals(form.get("action")) || device == null || name == null) {
            return "{\"result\":{\"stored\":\"0\"}}";
        }
        serviceReports.computeIfAbsent(device, d -> new LinkedHashMap<>()).put(name, form.get("ssusv"));
        return "{\"result\":{\"stored\":\"1\"}}";
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return form;
    }

    private static String escape(String s) {
        return s.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    private static void reply(HttpExchange ex, int code, String body, String type) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 443;
        String keyStore = args.length > 1 ? args[1] : "stubs/server/standin-server.p12";
        char[] password = (args.length > 2 ? args[2] : "standin").toCharArray();
        StandInServer standIn = new StandInServer();
        try (InputStream in = new FileInputStream(keyStore)) {
            standIn.start(port, in, password);
        }
        System.out.println("[stand-in] listening on 127.0.0.1:" + port);
        System.out.flush();
    }
}
