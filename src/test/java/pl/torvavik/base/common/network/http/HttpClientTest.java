/*
 * Starts a JDK HttpServer on the loopback address before each test and stops it after, then drives
 * HttpClient against it. The scenarios are a GET whose handler echoes the Cookie header, a form
 * POST answered with a 302 redirect and a Set-Cookie, a refused connection, and read time-outs
 * with and without retries. Handlers run on server threads and record what they saw in postedBody
 * and slowHits, which the test thread reads once the call has returned.
 */
package pl.torvavik.base.common.network.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The transport every server call goes through, against a server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpClientTest {

    private HttpServer server;
    private String base;
    /**
     * Written by a server handler thread and read by the test thread after the response arrives,
     * hence volatile.
     */
    private volatile String postedBody;
    /**
     * Counts requests to /slow so that only the first one is delayed; the retry test resets it
     * between its two halves.
     */
    private final AtomicInteger slowHits = new AtomicInteger();

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port, and a backlog of 0 takes the system default, so
        // parallel runs do not clash; base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // A client that sends no Cookie header gets the body "cookie=null".
        server.createContext("/page", ex -> reply(ex, 200, "cookie=" + ex.getRequestHeaders().getFirst("Cookie")));
        server.createContext("/login", ex -> {
            // Joining the body and the Content-Type with "|" lets one assertEquals check both what
            // was posted and how it was labelled.
            postedBody = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)
                    + "|" + ex.getRequestHeaders().getFirst("Content-Type");
            ex.getResponseHeaders().add("Set-Cookie", "sid=42; path=/");
            ex.getResponseHeaders().add("Location", "/home");
            reply(ex, 302, "");
        });
        server.createContext("/slow", ex -> {
            if (slowHits.incrementAndGet() == 1) {
                try {
                    // The first request sleeps 2500 ms, far longer than the short read time-out
                    // the test sets, so the client gives up on it; a repeated request is answered
                    // at once.
                    Thread.sleep(2500);
                } catch (InterruptedException ignored) {
                }
            }
            reply(ex, 200, "late");
        });
        // A cached pool lets the retried request be served while the first handler is still
        // sleeping; with the default executor it would queue behind that sleep.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private static void reply(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "text/html; charset=UTF-8");
        // A length of -1 tells HttpServer there is no body, as for the empty 302, because 0 would
        // mean a chunked body.
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    @Test
    public void getSendsCookiesAndPostReportsRedirectWithNewCookie() throws Exception {
        HttpClient client = HttpClient.getClient("sid=abc", null);

        HttpRawResponse page = client.getGetAsHttpRaw(base + "/page");
        assertTrue(page.isStatus200());
        assertTrue(page.getBody(), page.getBody().contains("sid=abc"));

        // The 302 is reported as it came, not followed, so the Location and Set-Cookie headers
        // stay visible on the response.
        HttpRawResponse login = client.postGetAsHttpRaw(base + "/login", "login=anna&pass=x");
        assertEquals(302, login.getStatusCode());
        assertTrue(login.hasHeaderLocation());
        assertEquals("/home", login.getHeaderLocation());
        assertTrue(login.hasSetCookie("sid"));
        assertEquals("login=anna&pass=x|" + HttpBaseClient.CT_APPLICATION_X_WWW_FORM_URLENCODED, postedBody);
    }

    @Test
    public void refusedConnectionThrows() throws Exception {
        int port;
        // Binding a server socket to a free port and closing it at once leaves a port with no
        // listener, so the connect is refused.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = closed.getLocalPort();
        }
        try {
            HttpClient.getClient().getGetAsHttpRaw("http://127.0.0.1:" + port + "/");
            fail("a refused connection must throw");
        } catch (ConnectException expected) {
        }
    }

    /** A read time-out is sent again up to the retry count; without retries it is thrown. */
    @Test
    public void readTimeOutIsRetriedUpToTheRetryCount() throws Exception {
        // With a retry count of 1, the first GET times out and the repeat succeeds, so the handler
        // is hit exactly twice and the body is "late".
        HttpClient retrying = HttpClient.getRetryTimeoutClient(null, null, 1);
        retrying.setSocketReadTimeOut(1);
        HttpRawResponse late = retrying.getGetAsHttpRaw(base + "/slow");
        assertEquals("late", late.getBody());
        assertEquals(2, slowHits.get());

        // Reset so that this client's single request is again the delayed first hit.
        slowHits.set(0);
        HttpClient once = HttpClient.getClient();
        once.setSocketReadTimeOut(1);
        once.disableRetry();
        try {
            once.getGetAsHttpRaw(base + "/slow");
            fail("without retries the time-out must be thrown");
        } catch (SocketTimeoutException expected) {
        }
    }
}
