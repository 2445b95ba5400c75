package pl.torvavik.base.common.network.dns;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.torvavik.base.common.executor.dns.Dns;

/**
 * Class HostOverrideDns implements a simplistic {@link Dns}
 * that looks up hosts from the host overrides provided and otherwise
 * delegates to the provided Dns.
 */
public class HostOverrideDns implements Dns {
    /**
     * Entries are added only by build() through the private put(), so the map is filled before the
     * instance is returned and is only read afterwards.
     */
    private Map<String, String> hostOverrides = new HashMap<>();
    private final Dns fallback;
    public HostOverrideDns(Dns dns) {
        this.fallback = dns;
    }
    private void put(String host, String targetIp) {
        this.hostOverrides.put(host, targetIp);
    }

    /**
     * Returns the IP addresses of {@code hostname}: the overridden target if one is set,
     * otherwise the result of the fallback Dns.
     * @param hostname host fqn
     * @return list of hostname override
     * @throws UnknownHostException if unable to resolve fqn
     */
    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        // A hostname matches only as an exact key; anything not listed, including null, goes to
        // the fallback.
        String ipAddress = hostOverrides.get(hostname);
        // The target is resolved with InetAddress.getByName, so an override always yields a
        // single-element list.
        return ipAddress != null
                ? Arrays.asList(InetAddress.getByName(ipAddress))
                : fallback.lookup(hostname);
    }

    /**
     * Constructs the HostOverrideDns, creating entries into a hosts override table from the given
     * resolve strings.
     *
     * @param fallback       The Dns that should be called when no host-override is found.
     * @param resolveStrings A list of resolve strings with the following format: {hostname:ip-address}
     * @return The newly built HostOverrideDns
     * @throws IllegalArgumentException if a resolve string does not consist of exactly two parts
     */
    public static HostOverrideDns build(Dns fallback, List<String> resolveStrings) throws IllegalArgumentException {
        HostOverrideDns dnsOverride = new HostOverrideDns(fallback);
        for (String resolve : resolveStrings) {
            String[] parts = resolve.split(":", 2);
            if (parts.length != 2 || parts[1].isEmpty()) {
                throw new IllegalArgumentException("Invalid resolve string '" + resolve + "'");
            }
            // A repeated hostname replaces the earlier entry, so the last resolve string wins.
            dnsOverride.put(parts[0], parts[1]);
        }
        return dnsOverride;
    }
}
