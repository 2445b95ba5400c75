package server;

import static server.StandInServer.json;
import static server.StandInServer.map;
import static server.StandInServer.reply;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.IntFunction;

/**
 * Part of the stand-in server (not the app's code): stands in for the app's "ecoins"
 * virtual-currency service (credits.example). Its accounts come from the data file
 * ({@code [ecoins <login>]}: {@code password}, {@code domain} with its version, {@code balance} in
 * DZ, the {@code tier} (level, 0 when not given), each recorded {@code event} as
 * "callback | action | amount | days ago | state", the state 1 confirmed, 0 pending, -1 rejected).
 * It answers the install tracking of a device (recorded; the installs of the last 24 hours) and the
 * logout sync of an account (its action counts recorded), and, for the client service, an account's
 * balance and tier, its registered events by period, the exchange of its balance for a packet's
 * unlock code, and the install callback (a pending event of the account).
 */
final class Ecoins {

    /** The callbacks that register an account's events, as the app lists them. */
    private static final String[] CALLBACKS = {"chartboost_callbacks", "appnext_callbacks", "tapjoy_callbacks",
            "nativex_callbacks", "applovin_callbacks", "fyber_callbacks", "adcolony_callbacks", "adclick_callbacks",
            "installs_callbacks"};
    /** The action counts an account's sync carries. */
    private static final String[] COUNTS = {"adClicked", "videoWatched", "appInstalled"};
    private static final long DAY = 24L * 3600 * 1000;
    private static final String INSTALL_REPORTED_OK = "INSTALL-REPORTED-OK";

    private static final class Account {
        final String password;
        final String domain;
        BigDecimal balance;
        int tier;
        /** callback, action, amount, time (ms), state */
        final List<Object[]> events = new ArrayList<>();
        final Map<String, String> counts = new LinkedHashMap<>();

        Account(String password, String domain, BigDecimal balance) {
            this.password = password;
            this.domain = domain;
            this.balance = balance;
        }
    }

    private final Map<String, Account> accounts = new LinkedHashMap<>();
    /** device id, package, time (ms) of each tracked install */
    private final List<Object[]> installs = new ArrayList<>();

    Ecoins(StandInData data) {
        long now = System.currentTimeMillis();
        for (StandInData.Section section : data.sections("ecoins")) {
            Account account = new Account(section.get("password"), section.get("domain"), new BigDecimal(section.get("balance")));
            account.tier = section.get("tier") == null ? 0 : Integer.parseInt(section.get("tier"));
            for (String event : section.all("event")) {
                String[] e = event.split("\\s*\\|\\s*");
                account.events.add(new Object[]{e[0], e[1], e[2], now - Long.parseLong(e[3]) * DAY, e[4]});
            }
            accounts.put(section.name, account);
        }
    }

    void handle(HttpExchange ex, Map<String, String> form) throws IOException {
        switch (ex.getRequestURI().getPath()) {
            case "/services/tracking/app_installs.php":
                reply(ex, 200, trackInstall(form), "application/json");
                break;
            case "/services/tracking/app_events.php":
                reply(ex, 200, sync(form), "application/json");
                break;
            default:
                reply(ex, 404, "not found", "text/plain");
        }
    }

    /** The account of the login and password (and domain with version, when given), or null. */
    private Account account(String login, String password, String domain) {
        Account account = accounts.get(login);
        return account != null && account.password.equals(password) && (domain == null || account.domain.equals(domain))
                ? account : null;
    }

    /** The account that a client-service form names by user_login, password, dv and domain. */
    private Account account(Map<String, String> form) {
        return account(form.get("user_login"), form.get("password"), form.get("dv") + "." + form.get("domain"));
    }

    private static String unknownAccount(String login) {
        return json(map("result", "error", "message", "No ecoins account " + login + " with this password and domain"));
    }

    /** gre: the account's events of the last {@code period} days, by callback. */
    synchronized String registeredEvents(Map<String, String> form) {
        Account account = account(form);
        if (account == null) {
            return unknownAccount(form.get("user_login"));
        }
        long from = System.currentTimeMillis() - Long.parseLong(form.getOrDefault("period", "7")) * DAY;
        Map<String, List<Object>> result = new LinkedHashMap<>();
        for (String callback : CALLBACKS) {
            result.put(callback, new ArrayList<>());
        }
        for (Object[] e : account.events) {
            if ((Long) e[3] >= from) {
                result.get(e[0]).add(map("action", e[1], "amount", e[2],
                        "tstamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date((Long) e[3])), "state", e[4]));
            }
        }
        return json(map("result", result));
    }

    /** gab: the account's balance and tier. */
    synchronized String balance(Map<String, String> form) {
        Account account = account(form);
        if (account == null) {
            return unknownAccount(form.get("user_login"));
        }
        return json(map("result", map("amount", account.balance.toPlainString(), "atier", String.valueOf(account.tier))));
    }

    /** gfab: a packet's unlock code for its rate, while the balance covers the rate. */
    synchronized String exchange(Map<String, String> form, IntFunction<String> issueCode) {
        Account account = account(form);
        if (account == null) {
            return unknownAccount(form.get("user_login"));
        }
        BigDecimal rate = new BigDecimal(form.get("exchange_rate"));
        if (account.balance.compareTo(rate) < 0) {
            return json(map("result", "error", "message", "transaction_rejected_insufficient_balance",
                    "balance", account.balance.toPlainString()));
        }
        account.balance = account.balance.subtract(rate);
        int packet = Integer.parseInt(form.get("packet"));
        return json(map("result", "ok", "packet", String.valueOf(packet), "creation_code", issueCode.apply(packet),
                "balance", account.balance.toPlainString()));
    }

    /** tri: records a device's install; answers with the packages it installed in the last 24 hours. */
    private synchronized String trackInstall(Map<String, String> form) {
        long now = System.currentTimeMillis();
        installs.add(new Object[]{form.get("device_id"), form.get("to_package_id"), now});
        List<Object> lastDay = new ArrayList<>();
        for (Object[] install : installs) {
            if (String.valueOf(install[0]).equals(form.get("device_id")) && (Long) install[2] > now - DAY) {
                lastDay.add(install[1]);
            }
        }
        return json(map("result", INSTALL_REPORTED_OK, "install_24", lastDay));
    }

    /** The client service's install callback: a pending install event of the account. */
    synchronized String installCallback(Map<String, String> form) {
        Account account = account(form.get("user_id"), form.get("password"), null);
        if (account == null) {
            return unknownAccount(form.get("user_id"));
        }
        account.events.add(new Object[]{"installs_callbacks", "install " + form.get("to_package_id"), "0",
                System.currentTimeMillis(), "0"});
        return json(map("result", INSTALL_REPORTED_OK));
    }

    /** svc: records the action counts of the account's sync. */
    private synchronized String sync(Map<String, String> form) {
        Account account = account(form.get("user_id"), form.get("password"), null);
        if (account == null) {
            return unknownAccount(form.get("user_id"));
        }
        for (String count : COUNTS) {
            if (form.containsKey(count)) {
                account.counts.put(count, form.get(count));
            }
        }
        return json(map("result", INSTALL_REPORTED_OK, "counts", account.counts));
    }
}
