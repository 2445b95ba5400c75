/*
 * Exposes a token along with two other string values, mtopic and mkey.
 */
package pl.torvavik.os.user.auth;

public interface Credentials {
    String getToken();

    String getMtopic();

    String getMkey();
}
