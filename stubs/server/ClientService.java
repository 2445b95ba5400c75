package server;

import static server.StandInServer.json;
import static server.StandInServer.map;
import static server.StandInServer.reply;

import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Part of the stand-in server (not the app's code): stands in for the app's client service
 * (adz.client.example), from the state of the data file and what the app sends:
 * <ul>
 * <li>the boot: changelog of a release ({@code [release <version code>]}: {@code name},
 * {@code change.<lang>} lines), the newest version, missing-service reports, the invitation
 * pictures, the download of the newest release (a placeholder APK);</li>
 * <li>known issues per language ({@code [issue <id>]}: {@code title.<lang>}, {@code text.<lang>})
 * and the caller's address;</li>
 * <li>codes and activation: no payment reaches this stand-in (the PayPal and BitPay stand-ins
 * never pay), so it issued no licence, registration or content code and refuses each; an unlock
 * code is known only when the ecoins exchange issued it;</li>
 * <li>sign-up (a new login, refused when empty or taken by a {@code [member <login>]} or an earlier
 * sign-up);</li>
 * <li>per login: the online state it reports (and the statistics of those states), its public key,
 * the encrypted messages sent to it, its location, its device token and a sign-in token;</li>
 * <li>crash-log uploads, stored under {@code target/standin-logs};</li>
 * <li>the current promotion ({@code [promo <name>]}: {@code colour}) with its picture, and the
 * "other apps" logo;</li>
 * <li>the virtual-currency calls made here, answered by {@link Ecoins}.</li>
 * </ul>
 */
public final class ClientService {

    /** The languages the app's texts come in. */
    private static final String[] LANGUAGES = {"en", "pl"};
    /** The app's own limit of a log upload, in bytes. */
    private static final int MAX_UPLOAD = 50_000_000;
    private static final String SIGNED_UP_EN = "The process of setting up new account has been initiated. Please check your"
            + " e-mail and click on the confirmation link. If you have not received the message with the link, please"
            + " check the \"Spam\" or \"Others\" folder in your mailbox.";
    private static final String SIGNED_UP_PL = "Zakładanie nowego konta rozpoczęte, sprawdź pocztę i kliknij w link"
            + " potwierdzający. Jeśli nie dostałeś wiadomości z linkiem, sprawdź w folderze \"Spam\" lub \"Inne\" w"
            + " swojej skrzynce pocztowej.";

    /** A release: its version code, name and changes per language. */
    static final class Release {
        final int code;
        final String name;
        final Map<String, List<String>> changes = new LinkedHashMap<>();

        Release(int code, String name) {
            this.code = code;
            this.name = name;
        }
    }

    /** What a login keeps here: its reported state, public key, inbox, location and device token. */
    private static final class Session {
        int state;
        long stateTstamp;
        String key;
        long keyTstamp;
        final List<Map<String, Object>> inbox = new ArrayList<>();
        Map<String, Object> location;
        String deviceToken;
    }

    /** An unlock code issued for a packet, and the login that used it. */
    private static final class Code {
        final int packet;
        final long createdAt = System.currentTimeMillis() / 1000;
        String login;

        Code(int packet) {
            this.packet = packet;
        }
    }

    private final Ecoins ecoins;
    private final Map<Integer, Release> releases = new LinkedHashMap<>();
    /** device id → service name → reported state */
    private final Map<String, Map<String, String>> serviceReports = new LinkedHashMap<>();
    private final List<StandInData.Section> issues;
    private final List<String> promos = new ArrayList<>();
    private final Map<String, byte[]> assets = new LinkedHashMap<>();
    /** the logins taken, in lower case: the site's members and the sign-ups */
    private final Set<String> logins = new HashSet<>();
    /** lower-case login → session */
    private final Map<String, Session> sessions = new LinkedHashMap<>();
    private final Map<String, Code> codes = new LinkedHashMap<>();
    private int uploads;

    ClientService(StandInData data, Ecoins ecoins) {
        this.ecoins = ecoins;
        for (StandInData.Section section : data.sections("release")) {
            Release release = addRelease(Integer.parseInt(section.name), section.get("name"));
            for (String lang : LANGUAGES) {
                if (!section.all("change." + lang).isEmpty()) {
                    release.changes.put(lang, section.all("change." + lang));
                }
            }
        }
        issues = data.sections("issue");
        for (StandInData.Section member : data.sections("member")) {
            logins.add(member.name.toLowerCase());
        }
        assets.put("collage.jpg", StandInServer.picture(new Color(0x1e88e5), 320, 200, "jpg"));
        assets.put("ad2.jpg", StandInServer.picture(new Color(0xe53935), 320, 200, "jpg"));
        assets.put("fellow_place.logo1.96x96.png", StandInServer.picture(new Color(0x8e24aa), 96, 96, "png"));
        for (StandInData.Section promo : data.sections("promo")) {
            promos.add(promo.name);
            assets.put("promo-" + promo.name + ".jpg",
                    StandInServer.picture(new Color(Integer.parseInt(promo.get("colour"), 16)), 480, 320, "jpg"));
        }
    }

    public synchronized Release addRelease(int code, String name) {
        Release release = new Release(code, name);
        releases.put(code, release);
        return release;
    }

    void handle(HttpExchange ex, String host, byte[] body) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> form = StandInServer.form(ex, body);
        String answer;
        switch (path) {
            case "/services/data/get_changelog.php":
                answer = changelog(form);
                break;
            case "/services/data/current_version.php":
                reply(ex, 200, newestRelease() != null ? newestRelease().name : "", "text/plain");
                return;
            case "/services/state.php":
                answer = storeServiceReport(form);
                break;
            case "/services/data/get_known_issues.php":
                answer = knownIssues();
                break;
            case "/services/data/get_ip.php":
                reply(ex, 200, ex.getRemoteAddress().getAddress().getHostAddress(), "text/plain");
                return;
            case "/validate.php":
                answer = json(map("result", "error", "message",
                        "vlic".equals(form.get("action")) ? "license_invalid_error" : "code not issued"));
                break;
            case "/get_new_code.php":
                answer = json(map("status", "0", "message", "no payment received for key " + form.get("paypal_key")));
                break;
            case "/store_code.php":
                answer = json(map("result", "error", "message", "code " + form.get("code") + " was not paid"));
                break;
            case "/verify_sms_otp.php":
                answer = activatePacket(form);
                break;
            case "/signup.php":
                reply(ex, 200, signUp(form, ex.getRequestHeaders().getFirst("Accept-Language")), "text/html");
                return;
            case "/get_statistics.php":
                answer = statistics();
                break;
            case "/get_vaccount_data.php":
                answer = "gab".equals(form.get("action")) ? ecoins.balance(form) : ecoins.registeredEvents(form);
                break;
            case "/get_new_code_from_balance.php":
                answer = ecoins.exchange(form, this::issueCode);
                break;
            case "/callbacks/track_installs.php":
                answer = ecoins.installCallback(form);
                break;
            case "/services/user/user_state.php":
            case "/remote_keys.php":
            case "/get_messages.php":
            case "/report/location.php":
            case "/token.php":
                answer = session(form);
                break;
            case "/logs/getlogs.php":
                storeLogs(ex, body);
                return;
            case "/get_promos.php":
                String promo = currentPromo();
                answer = json(map("action", "promo_url", "result", map("promo_name", promo,
                        "img_src", promo != null ? "https://" + host + "/assets/promo-" + promo + ".jpg" : null)));
                break;
            default:
                byte[] asset = path.startsWith("/assets/") ? asset(path.substring(8)) : null;
                if (asset != null) {
                    reply(ex, 200, asset, path.endsWith(".png") ? "image/png" : "image/jpeg");
                } else if (path.startsWith("/app/") && path.endsWith(".apk") && newestRelease() != null) {
                    reply(ex, 200, placeholderApk(newestRelease()), "application/vnd.android.package-archive");
                } else {
                    reply(ex, 404, "not found", "text/plain");
                }
                return;
        }
        if (answer == null) {
            reply(ex, 404, "", "text/plain");
        } else {
            reply(ex, 200, answer, "application/json");
        }
    }

    private synchronized byte[] asset(String name) {
        return assets.get(name);
    }

    private synchronized String currentPromo() {
        return promos.isEmpty() ? null : promos.get(0);
    }

    /** The changes of the release with the sent version code, one message per language. */
    private synchronized String changelog(Map<String, String> form) {
        Release release = releases.get((int) number(form.get("vc")));
        Map<String, Object> messages = new LinkedHashMap<>();
        if (release != null) {
            for (Map.Entry<String, List<String>> changes : release.changes.entrySet()) {
                messages.put(String.valueOf(messages.size() + 1), map("lang", changes.getKey(),
                        "msg_title", (changes.getKey().equals("pl") ? "Zmiany w " : "Changes in ") + release.name,
                        "msg_text", "[[" + release.name + "]]" + String.join("\n", changes.getValue())));
            }
        }
        return json(map("result", map("count", String.valueOf(messages.size()), "messages", messages)));
    }

    private synchronized Release newestRelease() {
        Release newest = null;
        for (Release release : releases.values()) {
            if (newest == null || release.code > newest.code) {
                newest = release;
            }
        }
        return newest;
    }

    /** A zip in the shape of an APK, naming the release it stands in for. */
    private static byte[] placeholderApk(Release release) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("assets/release.txt"));
            zip.write(("Placeholder of release " + release.name + " (" + release.code + ") from the stand-in server\n")
                    .getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    private synchronized String storeServiceReport(Map<String, String> form) {
        String device = form.get("device_id");
        String name = form.get("ssusn");
        if (!"ssus".equals(form.get("action")) || device == null || name == null) {
            return json(map("result", map("stored", "0")));
        }
        serviceReports.computeIfAbsent(device, d -> new LinkedHashMap<>()).put(name, form.get("ssusv"));
        return json(map("result", map("stored", "1")));
    }

    /** Every known issue with a text in a language, as one message of that language. */
    private synchronized String knownIssues() {
        Map<String, Object> messages = new LinkedHashMap<>();
        for (String lang : LANGUAGES) {
            StringBuilder text = new StringBuilder();
            for (StandInData.Section issue : issues) {
                if (issue.get("title." + lang) != null) {
                    text.append("[[").append(issue.get("title." + lang)).append("]]").append(issue.get("text." + lang));
                }
            }
            if (text.length() > 0) {
                messages.put(String.valueOf(messages.size() + 1),
                        map("lang", lang, "msg_title", "known issues", "msg_text", text.toString()));
            }
        }
        return json(map("result", map("count", String.valueOf(messages.size()), "messages", messages)));
    }

    private synchronized String issueCode(int packet) {
        String code;
        do {
            code = String.valueOf(100000 + (int) (Math.random() * 900000));
        } while (codes.containsKey(code));
        codes.put(code, new Code(packet));
        return code;
    }

    /** Settings → Activation: an issued code activates its packet for the first login that sends it. */
    private synchronized String activatePacket(Map<String, String> form) {
        String otp = form.get("sms_otp");
        String login = form.get("user_login");
        Code code = codes.get(otp);
        int response;
        String message;
        if (code == null) {
            response = -1;
            message = "wrong code";
        } else if (code.packet != number(form.get("packet_id"))) {
            response = -96;
            message = "wrong packet";
        } else if (code.login == null) {
            code.login = login;
            response = 1;
            message = "activated";
        } else if (code.login.equals(login)) {
            response = 2;
            message = "already activated";
        } else {
            response = -2;
            message = "code used by another user";
        }
        return json(map("is_authorized", response > 0, "response_code", response, "message", message,
                "sms_otp_set", otp, "user_login_set", login,
                "created_at", code != null ? code.createdAt : System.currentTimeMillis() / 1000));
    }

    /** The site's answer to the sign-up form, in the language the app asks in. */
    private synchronized String signUp(Map<String, String> form, String acceptLanguage) {
        boolean pl = acceptLanguage != null && acceptLanguage.startsWith("pl");
        String login = form.getOrDefault("registration_login", "").trim();
        String alert = "alert-danger";
        String text;
        if (login.isEmpty()) {
            text = pl ? "Podaj login." : "Enter a login.";
        } else if (!logins.add(login.toLowerCase())) {
            text = pl ? "Ten login jest już zajęty." : "This login is already taken.";
        } else {
            alert = "alert-success";
            text = pl ? SIGNED_UP_PL : SIGNED_UP_EN;
        }
        return "<html><body><div class=\"alert " + alert + "\"><p>" + text + "</p></div></body></html>";
    }

    /** Logins whose last reported state is online and offline (the app shows count-1 as online). */
    private synchronized String statistics() {
        int online = 0;
        int offline = 0;
        for (Session session : sessions.values()) {
            online += session.state == 1 ? 1 : 0;
            offline += session.state == -1 ? 1 : 0;
        }
        return json(map("user_state_count-1", map("state_count", online), "user_state_count1", map("state_count", offline)));
    }

    /** The app-to-app calls: state, keys, messages, location and tokens of a login. */
    private synchronized String session(Map<String, String> form) {
        String action = String.valueOf(form.get("action"));
        String login = String.valueOf(form.getOrDefault("user_login", form.get("user_id"))).toLowerCase();
        Session session = sessions.get(login);
        long now = System.currentTimeMillis();
        switch (action) {
            case "ss":
            case "pk":
            case "rloc":
            case "uts":
                session = sessions.computeIfAbsent(login, l -> new Session());
                if (action.equals("ss")) {
                    session.state = (int) number(form.get("state"));
                    session.stateTstamp = now / 1000;
                } else if (action.equals("pk")) {
                    session.key = form.get("key");
                    session.keyTstamp = number(form.get("tstamp"));
                } else if (action.equals("rloc")) {
                    session.location = map("latitude", form.get("latitude"), "longitude", form.get("longitude"),
                            "lfixtstamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(number(form.get("lfixtstamp")))),
                            "lrpermission", (int) number(form.get("lrpermission")));
                } else {
                    session.deviceToken = form.get("user_token");
                }
                return json(map("result", map("stored", "1")));
            case "gs":
                return session == null || session.stateTstamp == 0
                        ? json(map("result", "error", "message", "no state reported by " + login))
                        : json(map("result", map("state", String.valueOf(session.state), "state_login", login,
                                "user_login", login, "tstamp", String.valueOf(session.stateTstamp))));
            case "gk":
                return session == null || session.key == null
                        ? json(map("response_status", "error", "message", "no key of " + login))
                        : json(map("response_status", map("user_login", login, "key", session.key,
                                "key_timestamp", session.keyTstamp)));
            case "ms":
                String to = String.valueOf(form.get("user_login_to")).toLowerCase();
                sessions.computeIfAbsent(to, l -> new Session()).inbox.add(map("user_from", form.get("user_login_from"),
                        "user_to", to, "enc_msg", form.get("enc_msg"), "enc_msg_tstamp", number(form.get("tstamp"))));
                return json(map("result", map("stored", "1")));
            case "gm":
                List<Map<String, Object>> messages = new ArrayList<>();
                if (session != null) {
                    messages.addAll(session.inbox);
                    session.inbox.clear();
                }
                return json(map("user_messages", map("messages", messages)));
            case "gloc":
                return session == null || session.location == null
                        ? json(map("result", "error", "message", "no location of " + login))
                        : json(map("result", List.of(session.location)));
            case "utg":
                return login.isEmpty() || login.equals("null") ? null : signInToken(login, form.get("web_id"));
            default:
                return json(map("result", "error", "message", "unknown action " + action));
        }
    }

    /** A custom sign-in token (header.payload.signature) whose uid is the login. */
    private static String signInToken(String login, String webId) {
        Base64.Encoder base64 = Base64.getUrlEncoder().withoutPadding();
        String header = base64.encodeToString(json(map("alg", "HS256", "typ", "JWT")).getBytes(StandardCharsets.UTF_8));
        String payload = base64.encodeToString(json(map("uid", login, "claims", map("web_id", webId),
                "iat", System.currentTimeMillis() / 1000)).getBytes(StandardCharsets.UTF_8));
        try {
            byte[] signature = MessageDigest.getInstance("SHA-256")
                    .digest((header + "." + payload + ".stand-in").getBytes(StandardCharsets.UTF_8));
            return header + "." + payload + "." + base64.encodeToString(signature);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Stores the files of a multipart log upload in a folder of its own under target/standin-logs. */
    private void storeLogs(HttpExchange ex, byte[] body) throws IOException {
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (body.length > MAX_UPLOAD) {
            reply(ex, 413, "upload over " + MAX_UPLOAD + " bytes", "text/plain");
            return;
        }
        Path folder;
        synchronized (this) {
            folder = Paths.get("target", "standin-logs", System.currentTimeMillis() + "-" + ++uploads);
        }
        Files.createDirectories(folder);
        int stored = 0;
        for (StandInServer.Part part : StandInServer.parts(body, type)) {
            if (part.fileName != null && !part.fileName.isEmpty()) {
                Files.write(folder.resolve(Paths.get(part.fileName).getFileName()),
                        part.content.getBytes(StandardCharsets.ISO_8859_1));
                stored++;
            }
        }
        reply(ex, stored > 0 ? 200 : 400, stored > 0 ? "success: " + stored + " files stored in " + folder
                : "no files", "text/plain");
    }

    private static long number(String value) {
        try {
            return Long.parseLong(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
