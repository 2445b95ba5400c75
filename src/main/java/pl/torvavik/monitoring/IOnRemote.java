/*
 * Adds no members to RemoteUserSession2 and only gives that session type a name in this package.
 */
package pl.torvavik.monitoring;

import pl.torvavik.os.client.RemoteUserSession2;

public interface IOnRemote extends RemoteUserSession2 {
}
