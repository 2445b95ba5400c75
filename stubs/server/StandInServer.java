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
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's own servers, all https on port 443 of this machine (a hosts file points
 * the names here). It hands each request to the part that plays the host the request names:
 * <ul>
 * <li>{@link ClientService}: the app's client service (adz.client.example and the other
 * client.example names);</li>
 * <li>{@link Ecoins}: the "ecoins" virtual-currency service (credits.example);</li>
 * <li>{@link StandInSite}: the dating site ({@link StandInSite#HOSTS}).</li>
 * </ul>
 * Other hosts are answered 404 (their connections are accepted: the boot's reachability check).
 * The parts' state comes from the data file ({@link StandInData#FILE}) and changes with what the
 * app sends. Usage: {@code java server.StandInServer [port] [keystore.p12] [password]}; it logs
 * each request to standard out.
 */
public class StandInServer {

    private final Ecoins ecoins;
    private final ClientService clientService;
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
        ecoins = new Ecoins(data);
        clientService = new ClientService(data, ecoins);
        site = new StandInSite(data);
    }

    public ClientService getClientService() {
        return clientService;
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
        String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        System.out.println("[stand-in] " + ex.getRequestMethod() + " " + host + ex.getRequestURI() + " "
                + (type.startsWith("multipart/") ? body.length + " bytes " + type : new String(body, StandardCharsets.UTF_8)));
        try {
            if (StandInSite.HOSTS.contains(host)) {
                site.handle(ex, host, body);
            } else if (host.endsWith("credits.example")) {
                ecoins.handle(ex, form(ex, body));
            } else if (host.endsWith("client.example")) {
                clientService.handle(ex, host, body);
            } else {
                reply(ex, 404, "not found", "text/plain");
            }
        } catch (RuntimeException e) {
            e.printStackTrace(System.out);
            reply(ex, 500, String.valueOf(e), "text/plain");
        }
    }

    /**
     * The request's query and form body as one map. The app sends most values unencoded (Base64
     * keeps its '+'), so only %-escapes are decoded and '+' stays itself.
     */
    static Map<String, String> form(HttpExchange ex, byte[] body) {
        Map<String, String> form = parseForm(new String(body, StandardCharsets.UTF_8));
        if (ex.getRequestURI().getRawQuery() != null) {
            form.putAll(parseForm(ex.getRequestURI().getRawQuery()));
        }
        return form;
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
            form.put(decode(key), decode(value));
        }
        return form;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException notEscaped) {
            return s;
        }
    }

    /** One part of a multipart/form-data body: its field's name, its file's name (null for a plain field) and its bytes as ISO-8859-1 text. */
    static final class Part {
        final String name, fileName, content;

        Part(String name, String fileName, String content) {
            this.name = name;
            this.fileName = fileName;
            this.content = content;
        }
    }

    /** The parts of a multipart/form-data body of the given Content-Type, in order. */
    static List<Part> parts(byte[] body, String type) {
        List<Part> parts = new ArrayList<>();
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
        Pattern disposition = Pattern.compile("name=\"([^\"]*)\"(; filename=\"([^\"]*)\")?");
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            Matcher name = disposition.matcher(part);
            if (head >= 0 && name.find() && name.start() < head) {
                parts.add(new Part(name.group(1), name.group(3), part.substring(head + 4, Math.max(head + 4, part.length() - 2))));
            }
        }
        return parts;
    }

    /** A picture in one colour with a white band, as JPEG or PNG ("jpg", "png"). */
    static byte[] picture(Color color, int width, int height, String format) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, width, height);
        g.setColor(Color.WHITE);
        g.fillRect(0, height * 2 / 5, width, height / 5);
        g.dispose();
        return encode(image, format);
    }

    /** The image as JPEG or PNG ("jpg", "png"). */
    static byte[] encode(BufferedImage image, String format) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, format, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** A map of the given keys and values, in order. */
    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put(String.valueOf(keysAndValues[i]), keysAndValues[i + 1]);
        }
        return map;
    }

    /** JSON text of maps, collections, strings, numbers, booleans and null. */
    static String json(Object value) {
        StringBuilder out = new StringBuilder();
        if (value instanceof Map) {
            out.append('{');
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                out.append(out.length() > 1 ? "," : "").append(json(String.valueOf(entry.getKey())))
                        .append(':').append(json(entry.getValue()));
            }
            out.append('}');
        } else if (value instanceof Collection) {
            out.append('[');
            for (Object item : (Collection<?>) value) {
                out.append(out.length() > 1 ? "," : "").append(json(item));
            }
            out.append(']');
        } else if (value instanceof String) {
            out.append('"').append(((String) value).replace("\\", "\\\\").replace("\"", "\\\"")
                    .replace("\n", "\\n").replace("\r", "\\r")).append('"');
        } else {
            out.append(value);
        }
        return out.toString();
    }

    static void reply(HttpExchange ex, int code, String body, String type) throws IOException {
        reply(ex, code, body.getBytes(StandardCharsets.UTF_8), type + "; charset=utf-8");
    }

    static void reply(HttpExchange ex, int code, byte[] bytes, String type) throws IOException {
        ex.getResponseHeaders().add("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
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
