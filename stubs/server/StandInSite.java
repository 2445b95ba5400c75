package server;

import static server.StandInServer.reply;

import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the dating site the app reads: project.example (also as www.project.example) and
 * its activity feed, mq.cdn.project.example; {@link StandInServer} hands it every request for
 * these hosts. A small working site: a member logs in with a password (the session's
 * {@code PHPSESSID} says who asks from then on), reads the panel and saves the status, reads and
 * writes mail, reads the site's notifications, keeps friends and followings, searches the members,
 * keeps the member's albums and password, views members' profiles, invites them to friends and
 * follows them, and comments, rates and likes their pictures and films. Every page is computed
 * from its state, and what the app sends changes that state (in memory). The state comes from the
 * data file's {@code [member <login>]}, {@code [mail <id>]}, {@code [notifications <login>]} and
 * {@code [country <code>]} sections; the members' avatars, pictures and films' posters are drawn
 * when it starts (the site holds no film's video). Pages, in the shapes the app reads:
 * <ul>
 * <li>{@code /logout/}: ends the session;</li>
 * <li>{@code /index.php?action=logowanie}: the login form, or for a logged-in session the redirect
 * to the panel; {@code &mode=zaloguj} ({@code login}, {@code haslo}): the redirect to the panel
 * with the {@code data} cookie, or the form again under the site's message;
 * {@code &mode=przypomnij_haslo} ({@code login_or_email}): the reminder's message;</li>
 * <li>{@code action=datezone_ajax&mode=change_language&lang=}: the session's language, sent back
 * as Content-Language;</li>
 * <li>{@code action=user_panel}: the panel (counts, the about form, the activity script);
 * {@code &mode=zapisz_o_mnie}: saves the status ({@code o_mnie}) and the about text;
 * {@code &mode=poczta_odebrane}: the conversations, by pages;
 * {@code &mode=pobierz_wszystkie_wiadomosci} ({@code id}: a conversation's or the other
 * member's id): the conversation, whose messages are then read;
 * {@code &mode=zapisz_wiadomosc_odebrane&id=}: a message with a file (multipart {@code tresc},
 * {@code datafile}); {@code action=user_panel_ajax&mode=wyslij_wiadomosc_odebrane&id=}: a message
 * ({@code tresc}); {@code &mode=powiadomienia}: the notifications of the chosen kinds, by pages;
 * {@code &mode=zapisz_preferencje_powiadomienia}: the chosen kinds ({@code opcja[]});
 * {@code &mode=znajomi}, {@code wyslane_zaproszenia}, {@code ulubione_profile},
 * {@code ulubione_kto_mnie_lubi}: the friends and invitations, the invitations sent, the members
 * followed and the followers, after a {@code subaction} on the checked rows;
 * {@code &mode=albumy_zdjec}, {@code albumy_filmy}: my albums, after one is added or deleted;
 * {@code &mode=galeria}, {@code filmy}: an album's page, an upload to it or a deletion from it;
 * {@code &mode=zmiana_hasla}: the password changed when the current one is right;</li>
 * <li>{@code /search/simple/} (the countries), {@code action=szukaj_ajax} (a country's regions, a
 * region's places, a place's distances) and {@code action=szukaj&mode=proste}: the members the
 * query lets through, by pages;</li>
 * <li>{@code mq.cdn.project.example/activity?id=<activity id>}: the member's next notification or
 * message not yet announced, as JSON, else {@code Timed out};</li>
 * <li>{@code /users/<login>} (a profile), its {@code friends/} and {@code groups/}; the pictures or
 * films of the members of a sex, by pages ({@code /images/<sex>/<new|popular|top>//<page>},
 * {@code /videos/…}); the rankings ({@code /rankings/<period>/<sex>/<ages>/any/any/<profiles|pictures|videos>});</li>
 * <li>{@code action=datezone} and {@code datezone_ajax}: a profile's pictures and films, invite to
 * friends, follow, and a picture's or film's comments, a comment, a rating or a like (see
 * {@link #act});</li>
 * <li>{@code /img/<member id % 10>/<member id>/<small_|big_><n>.jpg} (0 is the avatar), a film's
 * poster ({@code …/<film id>/<small_|big_><film id>.jpg}) and the attached files.</li>
 * </ul>
 */
final class StandInSite {

    /** The host names the site answers. */
    static final Set<String> HOSTS = new HashSet<>(Arrays.asList(
            "project.example", "www.project.example", "mq.cdn.project.example"));
    private static final String SITE = "https://project.example";
    private static final int ROWS_PER_PAGE = 5;

    private static final class Member {
        final String login, email, sex, born, country, region, place;
        final int id;
        String password, status, about;
        final List<String> friends, invited, follows;
        /** shown on the profile: the groups, whom the member looks for (sex | ages | purpose), the last visit */
        final List<String> groups;
        final String looking;
        long seen;
        /** the notification kinds shown; empty shows all */
        Set<String> kinds = new HashSet<>();

        Member(StandInData.Section s) {
            login = s.name;
            id = Integer.parseInt(s.get("id"));
            password = s.get("password");
            email = s.get("email");
            sex = s.get("sex");
            born = s.get("born");
            country = s.get("country");
            region = s.get("region");
            place = s.get("place");
            about = s.get("about");
            status = s.get("status");
            friends = s.all("friend");
            invited = s.all("invited");
            follows = s.all("follows");
            groups = s.all("group");
            looking = s.get("looking");
        }

        String activityId() {
            return id + "-" + Integer.toHexString(login.hashCode());
        }
    }

    /** A message in a conversation or a comment (its text as the page shows it), or a notification. */
    private static class Message {
        final String from, text;
        final long time;
        final String file;
        boolean read, announced;

        Message(String from, long time, String text, String file, boolean read) {
            this.from = from;
            this.time = time;
            this.text = text;
            this.file = file;
            this.read = read;
            this.announced = read;
        }
    }

    private static final class Conversation {
        final int id;
        final List<String> members;
        final List<Message> messages = new ArrayList<>();

        Conversation(int id, String a, String b) {
            this.id = id;
            members = Arrays.asList(a, b);
        }

        String other(Member me) {
            return members.get(0).equals(me.login) ? members.get(1) : members.get(0);
        }

        long last() {
            return messages.isEmpty() ? 0 : messages.get(messages.size() - 1).time;
        }
    }

    /** A member's picture (numbered from 1) or film (a site-wide id), its comments (the latest first) and likes. */
    private static final class Media {
        final Member owner;
        final boolean film;
        final int id;
        final List<Message> comments = new ArrayList<>();
        /** who liked or rated it → when */
        final Map<String, Long> likes = new LinkedHashMap<>();

        Media(Member owner, boolean film, int id) {
            this.owner = owner;
            this.film = film;
            this.id = id;
        }

        /** The picture, or the film's poster (in a folder of the film's), in the size given ("small_", "big_"). */
        String src(String size) {
            return photo(owner, id).replace("big_", (film ? id + "/" : "") + size);
        }

        String href() {
            return "/users/" + owner.login + (film ? "/videos/" : "/photos/") + id;
        }
    }

    /** A notification to a member, of a kind, in plain text; read once the member has seen it. */
    private static final class Notification extends Message {
        final String to, kind;

        Notification(String to, long time, String kind, String from, String text) {
            super(from, time, text, null, false);
            this.to = to;
            this.kind = kind;
        }
    }

    private final SimpleDateFormat dates = new SimpleDateFormat("dd.MM.yyyy HH:mm");
    private final Map<String, Member> members = new LinkedHashMap<>();
    private final Map<Integer, Conversation> conversations = new LinkedHashMap<>();
    private final List<Notification> notifications = new ArrayList<>();
    /** "p<member id>/<number>" (a picture) or "f<film id>" → the picture or film */
    private final Map<String, Media> media = new LinkedHashMap<>();
    /** PHPSESSID → the member's login, "" before the login */
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, String> languages = new HashMap<>();
    /** path → JPEG: the members' pictures and the attached files */
    private final Map<String, byte[]> files = new HashMap<>();

    StandInSite(StandInData data) {
        for (StandInData.Section s : data.sections("member")) {
            Member member = new Member(s);
            members.put(member.login, member);
            readGallery(member, s);
        }
        for (StandInData.Section s : data.sections("mail")) {
            String[] pair = s.get("members").split(" ");
            Conversation conversation = new Conversation(Integer.parseInt(s.name), pair[0], pair[1]);
            for (String line : s.all("message")) {
                String[] f = line.split(" \\| ", 4);
                conversation.messages.add(new Message(f[1], time(f[0]), "<p>" + escape(f[3]) + "</p>", null,
                        "read".equals(f[2])));
            }
            conversations.put(conversation.id, conversation);
        }
        for (StandInData.Section s : data.sections("notifications")) {
            for (String line : s.all("notification")) {
                String[] f = line.split(" \\| ", 4);
                notifications.add(new Notification(s.name, time(f[0]), f[1], f[2], f[3]));
            }
        }
        for (StandInData.Section s : data.sections("country")) {
            countries.put(s.get("name"), s.name);
            for (String line : s.all("region")) {
                String[] f = line.split(" \\| ", 3);
                regions.add(new Region(Integer.parseInt(f[0]), s.name, f[1], Arrays.asList(f[2].split(", "))));
            }
        }
    }

    private long time(String date) {
        try {
            return dates.parse(date).getTime();
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** A JPEG in one colour on white: a disc (the avatar, n = 0), a square or a triangle. */
    private static byte[] drawing(Color colour, int n) {
        BufferedImage image = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 240, 240);
        g.setColor(n % 2 == 0 ? colour : colour.darker());
        if (n % 3 == 0) {
            g.fillOval(30, 30, 180, 180);
        } else if (n % 3 == 1) {
            g.fillRect(40, 40, 160, 160);
        } else {
            g.fillPolygon(new int[]{120, 30, 210}, new int[]{30, 210, 210}, 3);
        }
        g.dispose();
        return StandInServer.encode(image, "jpg");
    }

    /** A member's picture n (0 is the avatar), big. */
    private static String photo(Member member, int n) {
        return "/img/" + member.id % 10 + "/" + member.id + "/big_" + n + ".jpg";
    }

    synchronized void handle(HttpExchange ex, String host, byte[] body) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, List<String>> query = form(ex.getRequestURI().getRawQuery());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Map<String, List<String>> form = type != null && type.startsWith("multipart/")
                ? parts(body, type) : form(new String(body, StandardCharsets.UTF_8));
        String session = cookie(ex, "PHPSESSID");
        Member me = members.get(sessions.get(session));
        String action = first(query, "action"), mode = first(query, "mode");
        if (languages.containsKey(session)) {
            ex.getResponseHeaders().add("Content-Language", languages.get(session));
        }
        if (host != null && host.startsWith("mq.")) {
            reply(ex, 200, activity(first(query, "id")), "application/json");
        } else if (files.containsKey(path)) {
            reply(ex, 200, files.get(path), "image/jpeg");
        } else if (path.equals("/logout/")) {
            sessions.remove(session);
            html(ex, 200, "<p>Wylogowano.</p>");
        } else if (path.equals("/search/simple/") || "szukaj".equals(action) || "szukaj_ajax".equals(action)) {
            html(ex, 200, search(me, String.valueOf(mode), query, form));
        } else if (path.matches("/(users|images|videos|rankings)/.*")) {
            browse(ex, path);
        } else if (!path.equals("/index.php") || action == null) {
            notFound(ex, "Nie ma takiej strony.");
        } else if (action.equals("logowanie")) {
            login(ex, session, me, mode, form);
        } else if (action.equals("datezone_ajax") && "change_language".equals(mode)) {
            languages.put(session, first(query, "lang"));
            html(ex, 200, "<p>" + escape(first(query, "lang")) + "</p>");
        } else if (action.equals("datezone") || action.equals("datezone_ajax")) {
            act(ex, me, mode != null ? mode : String.valueOf(first(form, "mode")), query, form);
        } else if (!action.startsWith("user_panel")) {
            notFound(ex, "Nie ma takiej strony.");
        } else if (me == null) {
            redirect(ex, SITE + "/index.php?action=logowanie");
        } else {
            panel(ex, me, mode == null ? "" : mode, query, form);
        }
    }

    private void login(HttpExchange ex, String session, Member me, String mode, Map<String, List<String>> form)
            throws IOException {
        if ("przypomnij_haslo".equals(mode)) {
            Member member = find(first(form, "login_or_email"));
            html(ex, 200, member != null
                    ? alert("success", "Nowe hasło wysłaliśmy na adres " + member.email + ".")
                    : alert("danger", "Nie znamy takiego loginu ani adresu e-mail."));
        } else if ("zaloguj".equals(mode)) {
            Member member = find(first(form, "login"));
            String password = first(form, "haslo");
            if (member != null && member.password.equals(password)) {
                sessions.put(session != null && sessions.containsKey(session) ? session : newSession(ex), member.login);
                ex.getResponseHeaders().add("Set-Cookie", "data=" + URLEncoder.encode("{\"login\":\"" + member.login
                        + "\",\"id\":\"" + member.id + "\",\"hashcode\":\"" + Integer.toHexString(
                        (member.login + member.password).hashCode()) + "\"}", StandardCharsets.UTF_8) + "; path=/");
                redirect(ex, SITE + "/index.php?action=user_panel");
            } else {
                loginForm(ex, session, alert("danger", password == null || password.isEmpty()
                        ? "Podaj login i hasło." : "Nieprawidłowy login lub hasło."));
            }
        } else if (me != null) {
            redirect(ex, SITE + "/index.php?action=user_panel");
        } else {
            loginForm(ex, session, "");
        }
    }

    private void loginForm(HttpExchange ex, String session, String message) throws IOException {
        if (session == null || !sessions.containsKey(session)) {
            sessions.put(newSession(ex), "");
        }
        html(ex, 200, message + "<form id=\"formularz-logowania\" method=\"post\" "
                + "action=\"/index.php?action=logowanie&amp;mode=zaloguj\"><input type=\"hidden\" name=\"zaloguj\" "
                + "value=\"1\"><input type=\"text\" name=\"login\"><input type=\"password\" name=\"haslo\"></form>");
    }

    private static String newSession(HttpExchange ex) {
        String session = UUID.randomUUID().toString().replace("-", "");
        ex.getResponseHeaders().add("Set-Cookie", "PHPSESSID=" + session + "; path=/");
        return session;
    }

    /** A member by login or e-mail. */
    private Member find(String loginOrEmail) {
        return membersWhere(m -> m.login.equalsIgnoreCase(loginOrEmail) || m.email.equalsIgnoreCase(loginOrEmail)).stream()
                .findFirst().orElse(null);
    }

    private Member byId(String id) {
        return membersWhere(m -> String.valueOf(m.id).equals(id)).stream().findFirst().orElse(null);
    }

    private void panel(HttpExchange ex, Member me, String mode, Map<String, List<String>> query,
                       Map<String, List<String>> form) throws IOException {
        int page = query.containsKey("strona") ? Integer.parseInt(first(query, "strona")) : 1;
        switch (mode) {
            case "":
                html(ex, 200, panel(me));
                break;
            case "zapisz_o_mnie":
                me.status = form.containsKey("o_mnie") ? first(form, "o_mnie") : me.status;
                me.about = form.containsKey("aUserDane[opis]") ? first(form, "aUserDane[opis]") : me.about;
                html(ex, 200, alert("success", "Zmiany zostały zapisane.") + panel(me));
                break;
            case "poczta_odebrane":
                html(ex, 200, mail(me, page));
                break;
            case "pobierz_wszystkie_wiadomosci":
                html(ex, 200, conversation(me, first(form.containsKey("id") ? form : query, "id")));
                break;
            case "wyslij_wiadomosc_odebrane":
            case "zapisz_wiadomosc_odebrane":
                sendMessage(ex, me, first(query, "id"), form);
                break;
            case "powiadomienia":
                html(ex, 200, notifications(me, page));
                break;
            case "zapisz_preferencje_powiadomienia":
                me.kinds = new HashSet<>(form.getOrDefault("opcja[]", new ArrayList<>()));
                html(ex, 200, alert("success", "Ustawienia powiadomień zostały zapisane."));
                break;
            case "znajomi":
            case "wyslane_zaproszenia":
            case "ulubione_profile":
            case "ulubione_kto_mnie_lubi":
                html(ex, 200, friends(me, mode, page, form));
                break;
            case "albumy_zdjec":
            case "albumy_filmy":
            case "galeria":
            case "filmy":
                html(ex, 200, albums(me, mode, query, form));
                break;
            case "zmiana_hasla":
                html(ex, 200, changePassword(me, form));
                break;
            default:
                notFound(ex, "Nie ma takiej strony.");
        }
    }

    /** The panel: its bookmarks with the member's counts, the about form, the activity script. */
    private String panel(Member me) {
        int unread = 0, unseen = 0, followers = 0, friends = me.friends.size(), invitations = 0;
        for (Conversation c : conversations.values()) {
            for (Message m : c.messages) {
                unread += c.members.contains(me.login) && !m.from.equals(me.login) && !m.read ? 1 : 0;
            }
        }
        for (Notification n : notifications) {
            unseen += n.to.equals(me.login) && !n.read ? 1 : 0;
        }
        for (Member other : members.values()) {
            followers += other.follows.contains(me.login) ? 1 : 0;
            friends += other.friends.contains(me.login) ? 1 : 0;
            invitations += other.invited.contains(me.login) ? 1 : 0;
        }
        String[] born = me.born.split("\\.");
        return "<ul class=\"nav\"><li>Panel</li>"
                + "<li>Poczta <span id=\"ile_wiadomosci_user_panel\">" + unread + "</span></li>"
                + "<li>Powiadomienia <span id=\"ile_powiadomien_user_panel\">" + unseen + "</span></li>"
                + "<li>Profil</li><li>Galeria</li><li>Ustawienia</li>"
                + "<li>Znajomi " + friends + " (zaproszenia: " + invitations + ")</li>"
                + "<li>Obserwowani " + me.follows.size() + "</li><li>Obserwujący " + followers + "</li><li>Szukaj</li>"
                + "<li>Zdjęcia " + (countFiles(me) - 1) + "</li><li>Miejscowość " + escape(me.place) + "</li></ul>"
                + "<form method=\"post\" action=\"/index.php?action=user_panel&amp;mode=zapisz_o_mnie\">"
                + input("o_mnie", me.status) + input("opis", me.about) + input("avatar", SITE + photo(me, 0))
                + "<select name=\"aUserDane[plec]\"><option value=\"" + me.sex + "\" selected>" + me.sex
                + "</option></select>" + input("dzien_urodzenia", born[0]) + input("miesiac_urodzenia", born[1])
                + input("rok_urodzenia", born[2]) + input("kraj", me.country) + input("wojewodztwo", me.region)
                + input("miejscowosc", me.place) + "</form>"
                + "<script>function listen(last_modified, etag) {\n  $.ajax({\n    url: 'https://mq.cdn.project.example"
                + "/activity?id=" + me.activityId() + "',\n    success: listen\n  });\n}</script>";
    }

    private int countFiles(Member member) {
        int n = 0;
        while (files.containsKey(photo(member, n))) {
            n++;
        }
        return n;
    }

    private static String input(String field, String value) {
        return "<input type=\"text\" name=\"aUserDane[" + field + "]\" value=\"" + escape(value) + "\">";
    }

    /** The member's conversations, the latest first, by pages. */
    private String mail(Member me, int page) {
        List<Conversation> mine = new ArrayList<>();
        for (Conversation c : conversations.values()) {
            if (c.members.contains(me.login) && !c.messages.isEmpty()) {
                mine.add(c);
            }
        }
        mine.sort(Comparator.comparingLong(Conversation::last).reversed());
        StringBuilder rows = new StringBuilder();
        for (Conversation c : slice(mine, page)) {
            Message last = c.messages.get(c.messages.size() - 1);
            rows.append("<tr><td><input type=\"checkbox\" name=\"cv[").append(c.id).append("]\"></td><td>")
                    .append(user(members.get(c.other(me)), false)).append("</td><td>")
                    .append(last.read || last.from.equals(me.login) ? "" : "nowa").append("</td><td><div>")
                    .append(last.text).append("</div></td><td>").append(dates.format(last.time)).append("</td></tr>");
        }
        return pagination("poczta_odebrane", mine.size()) + "<div id=\"tabela_poczta_odebrane\"><table><tbody>"
                + rows + "</tbody></table></div>";
    }

    /**
     * The member's conversation by its id or the other member's id (made when create is set and
     * there is none yet), or null.
     */
    private Conversation conversation(Member me, String id, boolean create) {
        Conversation found = id != null && id.matches("\\d+") ? conversations.get(Integer.parseInt(id)) : null;
        if (found != null && found.members.contains(me.login)) {
            return found;
        }
        Member other = byId(id);
        if (other == null || other == me) {
            return null;
        }
        for (Conversation c : conversations.values()) {
            if (c.members.contains(me.login) && c.members.contains(other.login)) {
                return c;
            }
        }
        if (create) {
            found = new Conversation(conversations.keySet().stream().max(Integer::compare).orElse(500) + 1,
                    me.login, other.login);
            conversations.put(found.id, found);
        }
        return found;
    }

    /** A conversation's messages; those the member was sent are read from then on. */
    private String conversation(Member me, String id) {
        Conversation c = conversation(me, id, false);
        Member other = c != null ? members.get(c.other(me)) : byId(id);
        if (other == null || other == me) {
            return alert("danger", "Nie ma takiej rozmowy.");
        }
        StringBuilder rows = new StringBuilder();
        for (Message m : c != null ? c.messages : new ArrayList<Message>()) {
            rows.append(row(c, m));
            m.read |= !m.from.equals(me.login);
        }
        return "<div class=\"v-offset-lg text-center\">" + user(other, true) + "</div>"
                + "<table id=\"tabela_wiadomosci\"><tbody>" + rows + "</tbody></table>"
                + "<div class=\"v-offset-xl text-center hidden-xs-down\"><img class=\"img-rounded avatar-sm\" src=\""
                + SITE + photo(me, 0) + "\"></div>";
    }

    private String row(Conversation c, Message m) {
        String file = m.file == null ? "" : "<p><button data-zalczanik-link=\"" + SITE + "/attachments/" + c.id + "/"
                + m.file + "\"><img src=\"" + SITE + "/attachments/" + c.id + "/small_" + m.file + "\"></button></p>";
        return "<tr class=\"message row\"><td>" + user(members.get(m.from), true) + "</td><td>" + m.text
                + "<p><small data-message-status>" + (m.read ? "przeczytana" : "nieprzeczytana") + "</small></p>"
                + file + "</td><td>" + dates.format(m.time) + "</td></tr>";
    }

    /** Stores a message (and its file) in the conversation; answers the message as the page shows it. */
    private void sendMessage(HttpExchange ex, Member me, String id, Map<String, List<String>> form) throws IOException {
        Conversation c = conversation(me, id, true);
        String text = first(form, "tresc");
        if (c == null || text == null) {
            reply(ex, 200, "{\"messageInfo\":\"<p>Nie można wysłać tej wiadomości.</p>\"}", "application/json");
            return;
        }
        String file = null;
        if (form.containsKey("datafile.name")) {
            file = first(form, "datafile.name").replaceAll("[^A-Za-z0-9._-]", "_");
            byte[] bytes = first(form, "datafile").getBytes(StandardCharsets.ISO_8859_1);
            files.put("/attachments/" + c.id + "/" + file, bytes);
            files.put("/attachments/" + c.id + "/small_" + file, bytes);
        }
        Message message = new Message(me.login, System.currentTimeMillis(), text, file, false);
        c.messages.add(message);
        html(ex, 200, "<table id=\"tabela_wiadomosci\"><tbody>" + row(c, message) + "</tbody></table>");
    }

    /** The member's notifications of the chosen kinds, the latest first, by pages; seen from then on. */
    private String notifications(Member me, int page) {
        List<Notification> mine = new ArrayList<>();
        for (Notification n : notifications) {
            if (n.to.equals(me.login) && (me.kinds.isEmpty() || me.kinds.contains(n.kind))) {
                mine.add(n);
            }
        }
        if (mine.isEmpty()) {
            return "<div id=\"notify_box\">Nie masz powiadomień.</div>";
        }
        mine.sort(Comparator.comparingLong((Notification n) -> n.time).reversed());
        StringBuilder rows = new StringBuilder();
        for (Notification n : slice(mine, page)) {
            n.read = true;
            rows.append("<tr><td>").append(dates.format(n.time)).append(" | ").append(user(members.get(n.from), false))
                    .append(' ').append(escape(n.text)).append("</td><td><input type=\"checkbox\" name=\"powiadomienie[")
                    .append(notifications.indexOf(n)).append("]\"></td></tr>");
        }
        return pagination("powiadomienia", mine.size()) + "<table id=\"tabela_powiadomienia\"><tbody>" + rows
                + "</tbody></table>";
    }

    /** The activity feed: the member's next notification or message not yet announced. */
    private String activity(String activityId) {
        for (Member me : members.values()) {
            if (!me.activityId().equals(activityId)) {
                continue;
            }
            for (Notification n : notifications) {
                if (n.to.equals(me.login) && !n.announced) {
                    n.announced = true;
                    return "{\"notification\":\"1\",\"message_data\":{\"content\":{\"message\":\"%s "
                            + n.text.replace("\"", "\\\"") + "\",\"replace\":\"[\\\"" + n.from + "\\\"]\"}}}";
                }
            }
            for (Conversation c : conversations.values()) {
                for (Message m : c.messages) {
                    if (c.members.contains(me.login) && !m.from.equals(me.login) && !m.announced) {
                        m.announced = true;
                        return "{\"message\":\"1\",\"message_data\":{\"url\":\"/index.php?action=user_panel&mode="
                                + "poczta_odebrane&id=" + c.id + "\",\"content\":{\"message\":\"%s napisał(a) do Ciebie\","
                                + "\"replace\":\"[\\\"" + m.from + "\\\"]\"}}}";
                    }
                }
            }
        }
        return "Timed out";
    }

    /** One of a member's own albums, of pictures or of films: the paths of its files in order. */
    private static final class Album {
        final int id;
        final String title;
        final boolean priv, films;
        final List<String> items = new ArrayList<>();

        Album(int id, String title, boolean priv, boolean films) {
            this.id = id;
            this.title = title;
            this.priv = priv;
            this.films = films;
        }
    }

    /** A region of a country (by its id, as the forms send it) and its places. */
    private static final class Region {
        final int id;
        final String country, name;
        final List<String> places;

        Region(int id, String country, String name, List<String> places) {
            this.id = id;
            this.country = country;
            this.name = name;
            this.places = places;
        }
    }

    /** The distances a place's search reaches, in km; beyond 0 the whole region of the place. */
    private static final int[] DISTANCES = {0, 10, 25, 50, 100};
    /** the sexes in the order of the forms' ids (plec): 0 woman, 1 man, 2 couple, 3 trans */
    private static final List<String> SEXES = Arrays.asList("kobieta", "mezczyzna", "para", "trans");
    /** login → the member's albums */
    private final Map<String, List<Album>> albums = new HashMap<>();
    /** a file's path → its description */
    private final Map<String, String> captions = new HashMap<>();
    /** country code → name, by name */
    private final Map<String, String> countries = new java.util.TreeMap<>();
    private final List<Region> regions = new ArrayList<>();

    private List<Member> membersWhere(java.util.function.Predicate<Member> which) {
        List<Member> found = new ArrayList<>();
        for (Member member : members.values()) {
            if (which.test(member)) {
                found.add(member);
            }
        }
        return found;
    }

    /**
     * The friend lists: the friends and the invitations received (znajomi), the invitations sent,
     * the members followed and the followers. A subaction with rows' checkboxes ("kind[id]=on")
     * first accepts or deletes invitations, deletes friends or ends followings.
     */
    private String friends(Member me, String mode, int page, Map<String, List<String>> form) {
        String subaction = String.valueOf(first(form, "subaction")), done = "";
        for (String key : form.keySet()) {
            Member other = key.matches("\\w+\\[\\d+\\]") ? byId(key.replaceAll("\\D", "")) : null;
            if (other == null) {
                continue;
            } else if (subaction.equals("accept_friends_inviting") && other.invited.remove(me.login)) {
                me.friends.add(other.login);
            } else if (subaction.equals("delete_friends_inviting")) {
                (mode.equals("znajomi") ? other.invited : me.invited).remove(mode.equals("znajomi") ? me.login : other.login);
            } else if (subaction.equals("delete_friends")) {
                me.friends.remove(other.login);
                other.friends.remove(me.login);
            } else if (subaction.equals("delete_favorite")) {
                (mode.equals("ulubione_profile") ? me.follows : other.follows).remove(mode.equals("ulubione_profile")
                        ? other.login : me.login);
            }
            done = alert("success", "Zmiany zostały zapisane.");
        }
        switch (mode) {
            case "znajomi":
                return done + friendTable("tabela_znajomi_lista", "znajomi", mode, page,
                        membersWhere(m -> me.friends.contains(m.login) || m.friends.contains(me.login)))
                        + friendTable("tabela_znajomi_nowe_zaproszenia", "zaproszenia", mode, page,
                        membersWhere(m -> m.invited.contains(me.login)));
            case "wyslane_zaproszenia":
                return done + friendTable("tabela_znajomi_wyslane_zaproszenia", "wyslane", mode, page,
                        membersWhere(m -> me.invited.contains(m.login)));
            case "ulubione_profile":
                return done + friendTable("tabela_znajomi_ulubione", "ulubione", mode, page,
                        membersWhere(m -> me.follows.contains(m.login)));
            default:
                return done + friendTable("tabela_znajomi_obserwatorzy", "obserwatorzy", mode, page,
                        membersWhere(m -> m.follows.contains(me.login)));
        }
    }

    /** A friend list's table: avatar, online mark and login, then as the list has them place, age, seen. */
    private String friendTable(String id, String kind, String mode, int page, List<Member> rows) {
        StringBuilder html = new StringBuilder();
        for (Member m : slice(rows, page)) {
            boolean online = sessions.containsValue(m.login);
            String login = "<span class=\"login\"><a href=\"/users/" + m.login + "\">" + m.login + "</a></span>";
            html.append("<tr><td><img src=\"").append(SITE).append(photo(m, 0)).append("\"></td><td>");
            if (kind.equals("wyslane")) {
                html.append(login).append("</td>");
            } else {
                html.append("<span class=\"online-circle").append(online ? "" : " yellow-circle").append("\"></span><p>")
                        .append(login).append("</p></td>").append(kind.equals("znajomi")
                                ? "<td>" + escape(m.place) + "</td><td>" + (online ? "teraz" : "") + "</td><td>" + age(m)
                                : "<td>" + age(m) + "</td><td>" + escape(m.place)).append("</td>");
            }
            html.append("<td></td><td><input type=\"checkbox\" name=\"").append(kind).append('[').append(m.id)
                    .append("]\"></td></tr>");
        }
        return pagination(mode, rows.size()) + "<table id=\"" + id + "\"><tbody>" + html + "</tbody></table>";
    }

    /**
     * The search form's lists (the countries on /search/simple/, a country's regions, a region's
     * places, a place's distances) and the simple search: the members, the searching one aside,
     * whom the query's sex, ages, photos and place let through, by pages (page empty or 0 first).
     */
    private String search(Member me, String mode, Map<String, List<String>> query, Map<String, List<String>> form) {
        StringBuilder html = new StringBuilder();
        String regionId = form.containsKey("id_regionu") ? first(form, "id_regionu") : first(query, "wojewodztwo");
        Region region = null;
        for (Region r : regions) {
            region = String.valueOf(r.id).equals(regionId) ? r : region;
        }
        switch (mode) {
            case "zaladuj_wojewodztwa_dla_kraju":
                for (Region r : regions) {
                    html.append(r.country.equalsIgnoreCase(first(form, "kraj")) ? "<option value=\"" + r.id + "\">" + escape(r.name)
                            + "</option>" : "");
                }
                return "<select>" + html + "</select>";
            case "zaladuj_miasta_dla_regionu":
                for (String place : region != null ? region.places : new ArrayList<String>()) {
                    html.append("<option value=\"").append(escape(place)).append("\">").append(escape(place)).append("</option>");
                }
                return "<select>" + html + "</select>";
            case "zaladuj_odleglosci_dla_miasta":
                String place = first(form, "miasto");
                for (int km : regions.stream().anyMatch(r -> r.places.contains(place)) ? DISTANCES : new int[0]) {
                    html.append("<label><input type=\"radio\" name=\"odleglosc\" value=\"").append(km).append("\"> +")
                            .append(km).append(" km</label>");
                }
                return html.toString();
            case "proste":
                return results(me, region, query);
            default:
                html.append("<option value=\"\">Dowolny</option>");
                for (Map.Entry<String, String> country : countries.entrySet()) {
                    html.append("<option value=\"").append(country.getValue()).append("\">").append(escape(country.getKey()))
                            .append("</option>");
                }
                return "<form method=\"get\" action=\"/index.php\"><select name=\"kraj\">" + html + "</select></form>";
        }
    }

    private String results(Member me, Region region, Map<String, List<String>> query) {
        String sex = first(query, "plec"), country = first(query, "kraj"), place = first(query, "miasto");
        String from = first(query, "wiek_od"), to = first(query, "wiek_do"), distance = first(query, "odleglosc");
        List<Member> found = membersWhere(m -> m != me && (sex == null || sex.isEmpty() || sex.equals(String.valueOf(SEXES.indexOf(m.sex))))
                && (from == null || from.isEmpty() || age(m) >= Integer.parseInt(from))
                && (to == null || to.isEmpty() || age(m) <= Integer.parseInt(to))
                && (!"on".equals(first(query, "tylkozfoto")) || countFiles(m) > 1)
                && (country == null || country.isEmpty() || country.equalsIgnoreCase(m.country))
                && (region == null || region.name.equals(m.region))
                && (place == null || place.isEmpty() || (distance != null && !distance.matches("0?")) || place.equals(m.place)));
        // the latest registered (data_dodania) or those online first (data_akcji)
        found.sort(Comparator.comparing((Member m) -> query.containsKey("data_akcji") && !sessions.containsValue(m.login))
                .thenComparing(m -> -m.id));
        String page = first(query, "page");
        int n = page == null || page.isEmpty() ? 1 : Integer.parseInt(page) + 1;
        StringBuilder html = new StringBuilder();
        for (Member m : slice(found, n)) {
            html.append("<li class=\"media\"><div class=\"media-left\"><div><a href=\"/users/").append(m.login)
                    .append("\"><img src=\"").append(SITE).append(photo(m, 0)).append("\"></a></div></div>")
                    .append("<div class=\"media-body\"><div><a href=\"/users/").append(m.login).append("\">").append(m.login)
                    .append("</a> <span class=\"online-circle").append(sessions.containsValue(m.login) ? "" : " yellow-circle")
                    .append("\"></span></div><div>").append(age(m)).append("</div><div>").append(escape(m.place))
                    .append("</div><div>").append(escape(m.status)).append("</div></div></li>");
        }
        String next = n * ROWS_PER_PAGE < found.size() ? "<nav><ul class=\"pagination\"><li><a href=\"/index.php?"
                + "action=szukaj&amp;mode=proste&amp;page=" + n + "\">›</a></li></ul></nav>" : "";
        return "<div class=\"header\">Wyniki wyszukiwania</div><dl><dt>Szukasz</dt><dd>profili</dd><dt>Znaleziono</dt><dd><strong>"
                + found.size() + "</strong></dd></dl><ul class=\"media-list\">" + html + "</ul>" + next;
    }

    /**
     * My albums of pictures (albumy_zdjec) or films (albumy_filmy), after adding one (subaction
     * dodaj: nazwa, typ) or deleting those checked (usun_wszystko: albumy[id]); an album's page
     * (galeria or filmy, album=id) to read; an upload (multipart subaction save: album, opis,
     * datafile) or a deletion of the checked files (usun_zaznaczone: pozycje[file]), each
     * answered with the album list.
     */
    private String albums(Member me, String mode, Map<String, List<String>> query, Map<String, List<String>> form) {
        boolean films = mode.endsWith("filmy");
        List<Album> mine = albums.computeIfAbsent(me.login, login -> new ArrayList<>());
        String subaction = String.valueOf(first(query.containsKey("subaction") ? query : form, "subaction"));
        String albumId = first(query.containsKey("album") ? query : form, "album");
        Album album = null;
        for (Album a : mine) {
            album = String.valueOf(a.id).equals(albumId) ? a : album;
        }
        String done = "";
        if (subaction.equals("dodaj") && first(form, "nazwa") != null && !first(form, "nazwa").trim().isEmpty()) {
            int id = 1;
            for (List<Album> all : albums.values()) {
                for (Album a : all) {
                    id = Math.max(id, a.id + 1);
                }
            }
            mine.add(new Album(id, first(form, "nazwa").trim(), "priv".equals(first(form, "typ")), films));
            done = alert("success", "Album został dodany.");
        } else if (subaction.equals("usun_wszystko")) {
            mine.removeIf(a -> form.containsKey("albumy[" + a.id + "]"));
            done = alert("success", "Albumy zostały usunięte.");
        } else if (subaction.equals("save") && album != null && form.containsKey("datafile")) {
            String path = films ? "/films/" + me.id + "/" + files.size() + ".mp4" : photo(me, countFiles(me));
            files.put(path, first(form, "datafile").getBytes(StandardCharsets.ISO_8859_1));
            captions.put(path, String.valueOf(first(form, "opis")));
            album.items.add(path);
            done = alert("success", "Plik został dodany do albumu.");
        } else if (subaction.equals("usun_zaznaczone") && album != null) {
            album.items.removeIf(path -> form.containsKey("pozycje[" + path.substring(path.lastIndexOf('/') + 1) + "]"));
            done = alert("success", "Pliki zostały usunięte.");
        } else if (album != null) {
            return album(me, album);
        }
        StringBuilder rows = new StringBuilder();
        for (Album a : mine) {
            rows.append(a.films != films ? "" : "<tr><td><input type=\"checkbox\" name=\"albumy[" + a.id + "]\"></td><td><a class=\""
                    + (a.priv ? "priv" : "public") + "\" href=\"" + albumUrl(a) + "\">" + escape(a.title) + "</a></td><td>"
                    + a.items.size() + "</td></tr>");
        }
        return done + "<form method=\"post\" action=\"/index.php?action=user_panel&amp;mode=albumy_"
                + (films ? "filmy" : "zdjec") + "&amp;subaction=usun_wszystko\"><table><tbody>" + rows + "</tbody></table></form>";
    }

    private static String albumUrl(Album album) {
        return SITE + "/index.php?action=user_panel&amp;mode=" + (album.films ? "filmy" : "galeria") + "&amp;album=" + album.id;
    }

    /** An album's page: a row a file, with its picture, the album's link and its description. */
    private String album(Member me, Album album) {
        StringBuilder rows = new StringBuilder();
        for (String path : album.items) {
            String file = path.substring(path.lastIndexOf('/') + 1);
            rows.append("<tr><td><a href=\"").append(albumUrl(album)).append("&amp;pozycja=").append(file).append("\"><img src=\"")
                    .append(SITE).append(path).append("\"></a></td><td><a href=\"").append(albumUrl(album)).append("\">")
                    .append(escape(album.title)).append("</a></td><td><p>").append(escape(captions.getOrDefault(path, "")))
                    .append("</p></td><td><input type=\"checkbox\" name=\"pozycje[").append(file).append("]\"></td></tr>");
        }
        return "<h2>" + escape(album.title) + "</h2><form method=\"post\" action=\"" + albumUrl(album) + "\"><table><tbody>"
                + rows + "</tbody></table></form>";
    }

    /** Changes the member's password when the current one is given right; the site's message either way. */
    private String changePassword(Member me, Map<String, List<String>> form) {
        String next = first(form, "new_password");
        if (!me.password.equals(first(form, "current_password"))) {
            return alert("danger", "Podane obecne hasło jest nieprawidłowe.");
        } else if (next == null || next.isEmpty()) {
            return alert("danger", "Podaj nowe hasło.");
        }
        me.password = next;
        return alert("success", "Hasło zostało zmienione.");
    }

    /**
     * The member's pictures (the avatar and their small copies besides) and films with their
     * posters, drawn in the member's colour, and from the data file the last visit, the pictures'
     * comments and likes, the albums ("album = title | public or priv | picture numbers", numbered
     * on through the members); each group's picture.
     */
    private void readGallery(Member member, StandInData.Section s) {
        Color colour = new Color(Integer.parseInt(s.get("colour"), 16));
        member.seen = time(s.get("seen"));
        for (int n = 0; n <= Integer.parseInt(s.get("pictures")); n++) {
            files.put(photo(member, n), drawing(colour, n));
            files.put(photo(member, n).replace("big_", "small_"), files.get(photo(member, n)));
            if (n > 0) {
                media.put("p" + member.id + "/" + n, new Media(member, false, n));
            }
        }
        for (int n = 1; s.get("films") != null && n <= Integer.parseInt(s.get("films")); n++) {
            Media film = new Media(member, true, member.id * 10 + n);
            media.put("f" + film.id, film);
            files.put(film.src("big_"), drawing(colour.brighter(), n));
            files.put(film.src("small_"), files.get(film.src("big_")));
        }
        for (String line : s.all("comment")) {
            String[] f = line.split(" \\| ", 4);
            media.get("p" + member.id + "/" + f[0]).comments.add(0,
                    new Message(f[2], time(f[1]), "<p>" + escape(f[3]) + "</p>", null, true));
        }
        for (String line : s.all("like")) {
            String[] f = line.split(" \\| ", 3);
            media.get("p" + member.id + "/" + f[0]).likes.put(f[1], time(f[2]));
        }
        for (String group : member.groups) {
            files.putIfAbsent(groupPicture(group), drawing(new Color(group.hashCode() & 0xffffff), 1));
        }
        int id = albums.values().stream().mapToInt(List::size).sum();
        List<Album> own = new ArrayList<>();
        for (String line : s.all("album")) {
            String[] f = line.split(" \\| ", 3);
            Album album = new Album(++id, f[0], f[1].equals("priv"), false);
            for (String n : f[2].split(" ")) {
                album.items.add(photo(member, Integer.parseInt(n)));
            }
            own.add(album);
        }
        albums.put(member.login, own);
    }

    private static String groupPicture(String group) {
        return "/img/groups/" + Integer.toHexString(group.hashCode()) + ".jpg";
    }

    /**
     * The pages anyone may see: a profile ({@code /users/<login>}, its {@code friends/} and
     * {@code groups/}), the pictures and films by the members' sex ({@code /images/<sex>/<order>//<page>},
     * {@code /videos/…}) and the rankings ({@code /rankings/<period>/<sex>/<ages>/any/any/<kind>}).
     */
    private void browse(HttpExchange ex, String path) throws IOException {
        String[] p = path.split("/", -1);
        Member member = p[1].equals("users") ? members.get(p[2]) : null;
        if (member != null) {
            html(ex, 200, p.length < 4 ? profile(member) : p[3].equals("friends") ? friendsOf(member)
                    : p[3].equals("groups") ? groupsOf(member) : "<p>" + member.login + "</p>");
        } else if (p[1].equals("rankings") && p.length == 8) {
            html(ex, 200, ranking(p[2], p[3], p[4], p[7]));
        } else if (!p[1].equals("users") && p.length >= 4) {
            html(ex, 200, listing(p[1].equals("videos"), p[2], p[3],
                    p[p.length - 1].matches("\\d+") ? Integer.parseInt(p[p.length - 1]) : 1));
        } else {
            notFound(ex, "Nie ma takiego użytkownika.");
        }
    }

    /** A profile: the card (id, login, avatar, online or the last visit), status, about, whom the member looks for, the data. */
    private String profile(Member m) {
        int friends = 0, followers = 0, pictures = 0, films = 0;
        for (Member other : members.values()) {
            friends += befriended(m, other) ? 1 : 0;
            followers += other.follows.contains(m.login) ? 1 : 0;
        }
        for (Media item : media.values()) {
            films += item.owner == m && item.film ? 1 : 0;
            pictures += item.owner == m && !item.film ? 1 : 0;
        }
        String[] looking = (m.looking == null ? " | | " : m.looking).split(" \\| ", 3);
        return "<div class=\"user-left\"><ul class=\"nav-tabs\"><li><input type=\"hidden\" name=\"id\" value=\"" + m.id
                + "\"></li></ul><div class=\"login\">" + m.login + "</div><div class=\"user-avatar\">"
                + user(m, true) + "</div>" + (sessions.containsValue(m.login) ? "<div class=\"online\"><span>●</span>"
                : "<div class=\"offline\"><span>●</span><span>Ostatnia wizyta: " + dates.format(m.seen) + "</span>")
                + "<span>" + escape(m.place) + "</span></div><div class=\"user-panel-header\">Status</div><div>"
                + escape(m.status) + "</div><div class=\"user-panel-header\">O mnie</div><p>" + escape(m.about)
                + "</p><div class=\"user-panel-header\">Szukam</div>"
                + definitionList("Kogo", looking[0], "Wiek", looking[1], "W celu", looking[2]) + "</div><div class=\"user-right\">"
                + definitionList("Płeć", m.sex.equals("kobieta") ? "kobieta" : "mężczyzna", "Wiek", age(m), "Województwo", m.region,
                "Miejscowość", m.place, "Znajomi", friends, "Obserwujący", followers, "Zdjęcia", pictures, "Filmy", films)
                + "</div>";
    }

    private static String definitionList(Object... termsAndValues) {
        StringBuilder dl = new StringBuilder("<dl>");
        for (int i = 0; i < termsAndValues.length; i += 2) {
            dl.append("<dt>").append(termsAndValues[i]).append("</dt><dd>")
                    .append(escape(String.valueOf(termsAndValues[i + 1]))).append("</dd>");
        }
        return dl.append("</dl>").toString();
    }

    private static int age(Member m) {
        return Period.between(LocalDate.parse(m.born, DateTimeFormatter.ofPattern("dd.MM.yyyy")), LocalDate.now()).getYears();
    }

    private static boolean befriended(Member a, Member b) {
        return a != b && (a.friends.contains(b.login) || b.friends.contains(a.login));
    }

    private String friendsOf(Member m) {
        StringBuilder items = new StringBuilder();
        for (Member other : membersWhere(other -> befriended(m, other))) {
            items.append(listItem(other.login, "/users/" + other.login, SITE + photo(other, 0), sessions.containsValue(other.login)));
        }
        return list(items, m.login + " nie ma jeszcze znajomych.");
    }

    private String groupsOf(Member m) {
        StringBuilder items = new StringBuilder();
        for (String group : m.groups) {
            items.append(listItem(group, "/groups/" + Integer.toHexString(group.hashCode()) + "/", SITE + groupPicture(group), false));
        }
        return list(items, m.login + " nie należy do żadnej grupy.");
    }

    private static String listItem(String title, String href, String src, boolean online) {
        return "<li><a href=\"" + href + "\" title=\"" + escape(title) + "\"><img src=\"" + src + "\"></a><div><span"
                + (online ? " class=\"sf-gallery-online-search\"" : "") + "></span></div></li>";
    }

    /** A profile's list of members or groups, or the header saying there are none. */
    private static String list(StringBuilder items, String none) {
        return items.length() > 0 ? "<ul class=\"media-list media-users\">" + items + "</ul>"
                : "<div class=\"card-header\">" + none + "</div>";
    }

    private static boolean matches(Member m, String sex, String ages) {
        String[] range = ages.split("-");
        return (sex.equals("any") || m.sex.equals(sex.equals("female") ? "kobieta" : sex.equals("male") ? "mezczyzna" : ""))
                && (range.length < 2 || age(m) >= Integer.parseInt(range[0]) && age(m) <= Integer.parseInt(range[1]));
    }

    /** The pictures or films of the members of the sex, the latest, the most commented or the most liked first, by pages. */
    private String listing(boolean films, String sex, String order, int page) {
        List<Media> found = new ArrayList<>();
        for (Media item : media.values()) {
            if (item.film == films && matches(item.owner, sex, "any")) {
                found.add(item);
            }
        }
        found.sort(order.equals("popular") ? Comparator.comparingInt((Media item) -> -item.comments.size())
                : order.equals("top") ? Comparator.comparingInt((Media item) -> -item.likes.size())
                : Comparator.comparingInt((Media item) -> -item.owner.id).thenComparingInt(item -> -item.id));
        StringBuilder items = new StringBuilder();
        for (Media item : slice(found, page)) {
            items.append("<li class=\"media\"><a href=\"").append(item.href()).append("\" title=\"").append(item.owner.login)
                    .append("\"><img src=\"").append(SITE).append(item.src("small_")).append("\"></a></li>");
        }
        return "<ul class=\"media-list\">" + items + "</ul>";
    }

    /**
     * The members (profiles) or their pictures or films with the likes they got in the period, the
     * most liked first (as many in the data file's order).
     */
    private String ranking(String period, String sex, String ages, String kind) {
        int days = Arrays.asList("day", "week", "month", "year").indexOf(period);
        long since = days < 0 ? 0 : System.currentTimeMillis() - new long[]{1, 7, 30, 365}[days] * 86_400_000L;
        boolean profiles = kind.equals("profiles");
        // a member's login (profiles) or a picture's or film's link → its votes, and one of its items
        Map<String, Integer> votes = new LinkedHashMap<>();
        Map<String, Media> ranked = new HashMap<>();
        for (Media item : media.values()) {
            if (matches(item.owner, sex, ages) && (profiles || item.film == kind.equals("videos"))) {
                String key = profiles ? item.owner.login : item.href();
                ranked.put(key, item);
                for (long time : item.likes.values()) {
                    votes.merge(key, time >= since ? 1 : 0, Integer::sum);
                }
            }
        }
        StringBuilder items = new StringBuilder();
        votes.entrySet().stream().filter(e -> e.getValue() > 0)
                .sorted(Map.Entry.<String, Integer>comparingByValue().reversed()).forEach(e -> {
                    Media item = ranked.get(e.getKey());
                    items.append("<li class=\"media\"><a href=\"").append(profiles ? "/users/" + e.getKey() : e.getKey())
                            .append("\" title=\"").append(item.owner.login).append("\"><img src=\"").append(SITE)
                            .append(profiles ? photo(item.owner, 0) : item.src("small_"))
                            .append("\"></a><span class=\"glosy-pozytywne\"><i class=\"fa fa-thumbs-up\"></i> ")
                            .append(e.getValue()).append("</span></li>");
                });
        return "<ul class=\"media-list\">" + items + "</ul>";
    }

    /**
     * A profile's and a gallery's calls ({@code action=datezone} and {@code datezone_ajax}): the
     * profile's pictures or films ({@code sexfotka_ajax_profil_galerie|filmy}, {@code id}), a
     * picture's or film's comments ({@code pokaz_komentarze_…&id=<member id>}, {@code id_photo} or
     * {@code id_film}), and for a member: invite to friends ({@code zapros_uzytkownika_do_znajomych}),
     * follow ({@code dodaj_uzytkownika_do_ulubionych}), comment ({@code dodaj_komentarz_…}, {@code tresc}),
     * rate or like ({@code ocen_…}, {@code id}, {@code id_fotki} or {@code id_filmu}, {@code ocena}).
     */
    private void act(HttpExchange ex, Member me, String mode, Map<String, List<String>> query,
                     Map<String, List<String>> form) throws IOException {
        Member owner = byId(first(form.containsKey("id") ? form : query, "id"));
        String film = first(form, form.containsKey("id_film") ? "id_film" : "id_filmu");
        Media item = media.get(film != null ? "f" + film : owner == null ? "" : "p" + owner.id + "/"
                + first(form, form.containsKey("id_photo") ? "id_photo" : "id_fotki"));
        long now = System.currentTimeMillis();
        if (mode.startsWith("sexfotka_ajax_profil_")) {
            StringBuilder links = new StringBuilder();
            for (Media each : media.values()) {
                if (each.owner == owner && each.film == mode.endsWith("filmy")) {
                    links.append("<a href=\"").append(SITE).append(each.src("big_")).append("\"><img src=\"").append(SITE).append(each.src("small_"))
                            .append("\">").append(each.film ? "Film " + each.id % 10 : "Zdjęcie " + each.id).append(" (")
                            .append(each.comments.size()).append(")</a>");
                }
            }
            html(ex, 200, "<div class=\"profil-" + (mode.endsWith("filmy") ? "filmy" : "galerie") + "\">" + links + "</div>");
        } else if (mode.startsWith("pokaz_komentarze_") && item != null) {
            html(ex, 200, comments(item));
        } else if (me == null) {
            html(ex, 200, alert("danger", "Zaloguj się, aby to zrobić."));
        } else if (mode.equals("zapros_uzytkownika_do_znajomych") || mode.equals("dodaj_uzytkownika_do_ulubionych")) {
            html(ex, 200, owner == null || owner == me ? alert("danger", "Nie można tego zrobić z tym użytkownikiem.")
                    : mode.startsWith("zapros") ? invite(me, owner, now) : follow(me, owner, now));
        } else if (mode.startsWith("dodaj_komentarz_") && item != null) {
            String text = first(form, "tresc");
            if (text != null && !text.replaceAll("<[^>]*>", "").trim().isEmpty()) {
                item.comments.add(0, new Message(me.login, now, text, null, true));
            }
            html(ex, 200, comments(item));
        } else if (mode.startsWith("ocen_") && item != null) {
            item.likes.put(me.login, now);
            html(ex, 200, (form.containsKey("ocena") ? alert("success", "Twoja ocena (" + first(form, "ocena")
                    + ") została zapisana.") : "") + "<span class=\"like liked\"><i></i> " + item.likes.size() + "</span>");
        } else {
            notFound(ex, "Nie ma takiego zdjęcia ani filmu.");
        }
    }

    /** A picture's or film's comments, the latest first. */
    private String comments(Media item) {
        StringBuilder rows = new StringBuilder();
        for (Message c : item.comments) {
            Member author = members.get(c.from);
            rows.append("<li class=\"media\"><div class=\"media-left\">").append(user(author, true))
                    .append("</div><div class=\"media-body\"><h4 class=\"media-heading\">").append(user(author, false))
                    .append("</h4>").append(c.text).append("<small class=\"date\">").append(dates.format(c.time))
                    .append("</small><span class=\"online-circle").append(sessions.containsValue(c.from) ? " online" : "")
                    .append("\"></span></div></li>");
        }
        return "<ul class=\"media-list\">" + rows + "</ul>";
    }

    /** An invitation to friends; one from the other member waiting already is accepted, and both are friends. */
    private String invite(Member me, Member other, long now) {
        if (befriended(me, other)) {
            return alert("danger", "Jesteś już znajomym użytkownika " + other.login + ".");
        } else if (other.invited.remove(me.login)) {
            me.friends.add(other.login);
            return alert("success", other.login + " zaprosił(a) Cię wcześniej, więc zaproszenie przyjęto automatycznie: "
                    + "jesteście znajomymi.");
        } else if (me.invited.contains(other.login)) {
            return alert("danger", "Zaproszenie do " + other.login + " zostało już wysłane.");
        }
        me.invited.add(other.login);
        notifications.add(new Notification(other.login, now, "2", me.login, "zaprasza Cię do znajomych"));
        return alert("success", "Zaproszenie do znajomych zostało wysłane do " + other.login + ".");
    }

    private String follow(Member me, Member other, long now) {
        if (me.follows.contains(other.login)) {
            return alert("danger", "Już obserwujesz użytkownika " + other.login + ".");
        }
        me.follows.add(other.login);
        notifications.add(new Notification(other.login, now, "8", me.login, "dodał(a) Cię do obserwowanych"));
        return alert("success", "Dodano " + other.login + " do obserwowanych.");
    }

    private static <T> List<T> slice(List<T> all, int page) {
        int from = Math.min(Math.max(page - 1, 0) * ROWS_PER_PAGE, all.size());
        return all.subList(from, Math.min(from + ROWS_PER_PAGE, all.size()));
    }

    /** The links to every page when there is more than one. */
    private static String pagination(String mode, int rows) {
        int pages = (rows + ROWS_PER_PAGE - 1) / ROWS_PER_PAGE;
        StringBuilder nav = new StringBuilder(pages > 1 ? "<nav><ul class=\"pagination\">" : "");
        for (int n = 1; pages > 1 && n <= pages; n++) {
            nav.append("<li><a href=\"/index.php?action=user_panel&amp;mode=").append(mode).append("&amp;strona=")
                    .append(n).append("\">").append(n).append("</a></li>");
        }
        return nav.append(pages > 1 ? "</ul></nav>" : "").toString();
    }

    /** A link to the member's profile, with the avatar or the login as its text. */
    private static String user(Member member, boolean avatar) {
        return "<a href=\"/users/" + member.login + "\">" + (avatar ? "<img src=\"" + SITE + photo(member, 0) + "\">"
                : member.login) + "</a>";
    }

    private static String alert(String kind, String text) {
        return "<div class=\"alert alert-" + kind + "\"><p>" + escape(text) + "</p></div>";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String first(Map<String, List<String>> values, String key) {
        List<String> all = values.get(key);
        return all == null || all.isEmpty() ? null : all.get(0);
    }

    private static String cookie(HttpExchange ex, String name) {
        String header = ex.getRequestHeaders().getFirst("Cookie");
        for (String pair : header == null ? new String[0] : header.split(";")) {
            String[] kv = pair.trim().split("=", 2);
            if (kv.length == 2 && kv[0].equals(name)) {
                return kv[1];
            }
        }
        return null;
    }

    /**
     * An application/x-www-form-urlencoded text as names and their values; '+' is a space, as a
     * browser's form sends it (unlike {@link StandInServer#form}, for the services' Base64).
     */
    private static Map<String, List<String>> form(String encoded) {
        Map<String, List<String>> form = new LinkedHashMap<>();
        for (String pair : encoded == null ? new String[0] : encoded.split("&")) {
            String[] kv = pair.split("=", 2);
            if (!pair.isEmpty()) {
                form.computeIfAbsent(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), k -> new ArrayList<>())
                        .add(kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return form;
    }

    /** A multipart/form-data body: each part by name, a file's bytes as ISO-8859-1 text and its name under name.name. */
    private static Map<String, List<String>> parts(byte[] body, String type) {
        Map<String, List<String>> form = new LinkedHashMap<>();
        for (StandInServer.Part part : StandInServer.parts(body, type)) {
            if (part.fileName != null) {
                form.put(part.name + ".name", new ArrayList<>(List.of(part.fileName)));
            }
            form.put(part.name, new ArrayList<>(List.of(part.fileName != null ? part.content
                    : new String(part.content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8))));
        }
        return form;
    }

    private static void redirect(HttpExchange ex, String location) throws IOException {
        ex.getResponseHeaders().add("Location", location);
        html(ex, 302, "<p><a href=\"" + location + "\">" + location + "</a></p>");
    }

    private static void html(HttpExchange ex, int code, String content) throws IOException {
        reply(ex, code, "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>project.example</title></head><body>"
                + content + "</body></html>", "text/html");
    }

    /** The site's page for what it does not have. */
    private static void notFound(HttpExchange ex, String text) throws IOException {
        html(ex, 404, "<section><h2>Wystąpił błąd</h2><p>" + text + "</p></section>");
    }
}
