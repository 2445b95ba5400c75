/*
 * Server socket contract with two operations: report the local port number and stop.
 */
package pl.torvavik.async;

public interface AsyncServerSocket {
    public int getLocalPort();
    public void stop();
}
