/*
 * Supplies a user id as a String through a single getter.
 */
package pl.torvavik.os.user;

public interface UidProvider {
    String getUid();
}
