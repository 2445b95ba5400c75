package pl.torvavik.base.common.executor.dns;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

/**
 * Resolves host names to IP addresses.
 */
public interface Dns {
    /**
     * @param hostname host fqn
     * @return the addresses of the host
     * @throws UnknownHostException if the host cannot be resolved
     */
    List<InetAddress> lookup(String hostname) throws UnknownHostException;
}
