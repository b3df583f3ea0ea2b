/*
 * Tests an HTTP proxy by running SvnProxyServer on a daemon thread next to a JDK HttpServer on a
 * free loopback port. The web server records each request's method, URI and body in seen and
 * answers "reply to " plus the method and body. Each test writes raw proxy requests to
 * proxy.getPort() over a plain socket and checks the bytes that come back and what the web server
 * recorded. Several tests finish by polling until the proxy reports zero server connections.
 */
package com.huawei.svn.sdk.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SvnProxyServerTest {

    private SvnProxyServer proxy;
    private HttpServer web;
    private Thread thread;
    /**
     * The HttpServer runs handlers on its own dispatcher thread while the test thread reads this
     * list, so a thread-safe list is used.
     */
    private final List<String> seen = new CopyOnWriteArrayList<>();

    @Before
    public void start() throws Exception {
        // Port 0 lets the system pick a free port, which target() reads back; backlog 0 means the
        // system default.
        web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        web.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // A GET has an empty body, so its entry ends in a space, e.g. "GET /page?x=1 ".
            seen.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body);
            // For a POST with body "name=demo" this gives "reply to POSTname=demo", and for a GET
            // just "reply to GET".
            byte[] reply = ("reply to " + exchange.getRequestMethod() + body).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        web.start();
        proxy = new SvnProxyServer();
        thread = new Thread(proxy);
        // A daemon thread cannot keep the JVM alive if the proxy loop never returns.
        thread.setDaemon(true);
        thread.start();
    }

    @After
    public void stop() {
        // In shutdownEndsTheServerThread this is the second call to shutdownServer on the same
        // proxy.
        proxy.shutdownServer();
        web.stop(0);
    }

    /** Sends the request to the proxy and reads until the proxy closes the connection. */
    private String exchange(String request) throws Exception {
        // readAllBytes returns only at end of stream, so the request must lead the proxy to close
        // the connection, e.g. by sending Connection: close, or this blocks. ISO_8859_1 maps each
        // byte to one char.
        try (Socket socket = new Socket("127.0.0.1", proxy.getPort())) {
            socket.getOutputStream().write(request.getBytes(StandardCharsets.ISO_8859_1));
            return new String(socket.getInputStream().readAllBytes(), StandardCharsets.ISO_8859_1);
        }
    }

    private void awaitNoConnections() throws InterruptedException {
        // Polls at most 200 times, 25 ms apart, so it waits about 5 seconds, since the proxy may
        // drop its server side after the client has already seen end of stream.
        for (int i = 0; i < 200 && proxy.getServerConnections() != 0; i++) {
            Thread.sleep(25);
        }
        assertEquals(0, proxy.getServerConnections());
    }

    private String target() {
        return "127.0.0.1:" + web.getAddress().getPort();
    }

    @Test
    public void getAndPostAreRelayedToTheServer() throws Exception {
        String get = exchange("GET http://" + target() + "/page?x=1 HTTP/1.1\r\nHost: " + target()
                + "\r\nProxy-Connection: keep-alive\r\nConnection: close\r\n\r\n");
        assertTrue(get, get.startsWith("HTTP/1.1 200"));
        assertTrue(get, get.endsWith("reply to GET"));

        String post = exchange("POST http://" + target() + "/form HTTP/1.1\r\nHost: " + target()
                + "\r\nContent-Length: 9\r\nConnection: close\r\n\r\nname=demo");
        assertTrue(post, post.endsWith("reply to POSTname=demo"));
        // The order is fixed because the second request is sent only after the first reply is
        // fully read.
        assertEquals(List.of("GET /page?x=1 ", "POST /form name=demo"), seen);
        awaitNoConnections();
    }

    @Test
    public void aSecondRequestOnTheConnectionGoesToItsOwnPort() throws Exception {
        HttpServer other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        other.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 5);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write("other".getBytes(StandardCharsets.ISO_8859_1));
            }
        });
        other.start();
        try (Socket socket = new Socket("127.0.0.1", proxy.getPort())) {
            socket.getOutputStream().write(("GET http://" + target() + "/first HTTP/1.1\r\nHost: " + target()
                    + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            StringBuilder first = new StringBuilder();
            int c;
            // With no Connection: close the connection stays open, so reading stops once the reply
            // text is seen. Reading one byte at a time leaves the next reply unread.
            while (!first.toString().endsWith("reply to GET") && (c = socket.getInputStream().read()) != -1) {
                first.append((char) c);
            }
            String second = "127.0.0.1:" + other.getAddress().getPort();
            socket.getOutputStream().write(("GET http://" + second + "/second HTTP/1.1\r\nHost: " + second
                    + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            String reply = new String(socket.getInputStream().readAllBytes(), StandardCharsets.ISO_8859_1);
            assertTrue(reply, reply.endsWith("other"));
        } finally {
            other.stop(0);
        }
        // The other server records nothing, so only the first request appears here.
        assertEquals(List.of("GET /first "), seen);
    }

    @Test
    public void shutdownEndsTheServerThread() throws Exception {
        proxy.shutdownServer();
        // join waits at most 5 seconds and does not fail on timeout; the assertion checks the
        // result.
        thread.join(5000);
        assertFalse(thread.isAlive());
    }

    @Test
    public void connectTunnelsBytesBothWays() throws Exception {
        try (ServerSocket echo = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            Thread echoer = new Thread(() -> {
                try (Socket s = echo.accept()) {
                    // Echoes until the client half-closes, then closing the socket ends the tunnel
                    // from this side.
                    s.getInputStream().transferTo(s.getOutputStream());
                } catch (Exception ignored) {
                    // the test fails on what it reads
                }
            });
            echoer.start();
            try (Socket socket = new Socket("127.0.0.1", proxy.getPort())) {
                OutputStream out = socket.getOutputStream();
                InputStream in = socket.getInputStream();
                out.write(("CONNECT 127.0.0.1:" + echo.getLocalPort() + " HTTP/1.1\r\n\r\n")
                        .getBytes(StandardCharsets.ISO_8859_1));
                String established = "HTTP/1.1 200 Connection established\r\nProxy-Agent: SvnHttpProxy\r\n\r\n";
                assertEquals(established, new String(in.readNBytes(established.length()), StandardCharsets.ISO_8859_1));
                out.write("ping".getBytes(StandardCharsets.ISO_8859_1));
                assertEquals("ping", new String(in.readNBytes(4), StandardCharsets.ISO_8859_1));
                // Half-closing sends end of stream through the tunnel so the echo loop ends.
                // readAllBytes then drains until the proxy closes.
                socket.shutdownOutput();
                in.readAllBytes();
            }
            echoer.join(5000);
        }
        awaitNoConnections();
    }

    @Test
    public void unsupportedMethodIsNotRelayed() throws Exception {
        String reply = exchange("DELETE http://" + target() + "/item HTTP/1.1\r\n\r\n");
        // An empty string means the proxy closed without sending any response.
        assertEquals("", reply);
        assertTrue(seen.isEmpty());
        awaitNoConnections();
    }
}
