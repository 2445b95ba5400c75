/*
 * Performs the SSL handshake for Ion's async HTTP client and, on a protocol-level failure,
 * reconnects to the same host and handshakes once more before reporting. tryHandshake wraps the
 * socket through AsyncSSLSocketWrapper using the configured engine and the inherited trust
 * managers and hostname verifier, then reports to the caller's ConnectCallback. The static
 * SSLV3_SITES list is shared by every instance and records hosts that already had their retry;
 * this class only adds to it.
 */
package pl.torvavik.ion.errors;

import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLProtocolException;

import com.koushikdutta.async.AsyncSSLSocket;
import com.koushikdutta.async.AsyncSSLSocketWrapper;
import com.koushikdutta.async.AsyncSocket;
import com.koushikdutta.async.callback.ConnectCallback;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpClientMiddleware;
import com.koushikdutta.async.http.AsyncSSLSocketMiddleware;

public class OnErrorSSLMiddleware extends AsyncSSLSocketMiddleware {
	private static final String TAG = OnErrorSSLMiddleware.class.getSimpleName();
	static List<String> SSLV3_SITES = new ArrayList<String>();
	public OnErrorSSLMiddleware(AsyncHttpClient client) {
		super(client);
	}

	@Override
	protected void tryHandshake(final AsyncSocket socket, final AsyncHttpClientMiddleware.GetSocketData data, final Uri uri, final int port, final ConnectCallback callback) {
		AsyncSSLSocketWrapper.handshake(socket, uri.getHost(), port,
				createConfiguredSSLEngine(data,uri.getHost(), port),
				trustManagers, hostnameVerifier, true,
				new AsyncSSLSocketWrapper.HandshakeCallback() {
					@Override
					public void onHandshakeCompleted(Exception e, AsyncSSLSocket peerSocket) {
						// The list check limits retries to one per host for the life of the
						// process: a second SSLProtocolException for that host finds it listed and
						// falls through to the callback with the error.
						if (e instanceof SSLProtocolException && !SSLV3_SITES.contains(uri.getHost())) {
							Log.v(TAG, "Default SSL Failed for " + uri.getHost() + "; Retrying using SSLv3");
							SSLV3_SITES.add(uri.getHost());
							mClient.getServer().connectSocket(uri.getHost(), port, new ConnectCallback() {
								@Override
								public void onConnectCompleted(Exception ex, AsyncSocket sock) {
									if (ex != null) {
										callback.onConnectCompleted(ex, sock);
										return;
									}
									// The handshake is redone on the newly connected socket; a
									// connect error goes to the caller instead.
									tryHandshake(sock,data,uri,port,callback);
								}
							});
						} else {
							callback.onConnectCompleted(e, peerSocket);
						}
					}
				});
	}



	@Override protected SSLEngine createConfiguredSSLEngine(AsyncHttpClientMiddleware.GetSocketData data,String uriHost, int port) {
		return super.createConfiguredSSLEngine(data,uriHost,port);
	}

}
