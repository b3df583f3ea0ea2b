/*
 * Tests HttpApi against a local JDK HttpServer. Its /echo handler records the method, URI, X-Token
 * header and body it receives into seen, then replies 201 with an X-Reply header and the body
 * prefixed by "got ". Each test builds a request with postTo and sends it synchronously or
 * asynchronously. initHttp runs before each test and cleanup after it, and each test closes its
 * handle.
 */
package com.huawei.svn.sdk.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpApiTest {

    private HttpServer server;
    private final AtomicReference<String> seen = new AtomicReference<>();

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which the tests read back through getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // The four parts are joined with spaces so that one string comparison checks them all.
            seen.set(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                    + exchange.getRequestHeaders().getFirst("X-Token") + " " + body);
            byte[] reply = ("got " + body).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("X-Reply", "yes");
            // Passing the exact length makes the server send a fixed Content-Length instead of a
            // chunked body.
            exchange.sendResponseHeaders(201, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        assertEquals(0, HttpApi.initHttp());
    }

    @After
    public void stopServer() {
        server.stop(0);
        HttpApi.cleanup();
    }

    /**
     * Builds a POST to /echo?q=1 with one header and a body on a new handle; a positive handle
     * means success, and each setter answers 0.
     */
    private static int postTo(int port) {
        int handle = HttpApi.createHandle("127.0.0.1", (short) port);
        assertTrue(handle > 0);
        assertEquals(0, HttpApi.setStartLine(handle, "/echo?q=1", "POST"));
        assertEquals(0, HttpApi.addHeadContent(handle, "X-Token", "abc"));
        assertEquals(0, HttpApi.setBody(handle, "payload".getBytes(StandardCharsets.UTF_8)));
        return handle;
    }

    @Test
    public void syncPostReachesTheServerAndFillsTheResponse() {
        int handle = postTo(server.getAddress().getPort());
        ResponseData response = new ResponseData();
        assertEquals(0, HttpApi.reqsynsend(handle, response));
        assertEquals(0, HttpApi.closehandle(handle));

        assertEquals("POST /echo?q=1 abc payload", seen.get());
        assertEquals(201, response.getCode());
        assertTrue(response.getHead(), response.getHead().toLowerCase().contains("x-reply: yes"));
        assertArrayEquals("got payload".getBytes(StandardCharsets.UTF_8), response.getRebody());
        // After closehandle the handle is no longer usable, so sending on it gives a non-zero
        // result.
        assertNotEquals(0, HttpApi.reqsynsend(handle, new ResponseData()));
    }

    @Test
    public void asyncSendCallsBackOnAnotherThread() throws Exception {
        int handle = postTo(server.getAddress().getPort());
        CountDownLatch done = new CountDownLatch(1);
        Object[] got = new Object[4];
        // The callback gets the code, head, body and handle, with code and handle as longs; stored
        // in Object[] they are boxed as Long, hence 201L and the cast below.
        HttpApi.reqasynsend((code, head, body, h) -> {
            got[0] = code;
            got[1] = new String(body, StandardCharsets.UTF_8);
            got[2] = h;
            got[3] = Thread.currentThread();
            done.countDown();
        }, handle);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals(201L, got[0]);
        assertEquals("got payload", got[1]);
        assertEquals((long) handle, got[2]);
        // The callback ran on a thread other than the test's own.
        assertNotSame(Thread.currentThread(), got[3]);
        HttpApi.closehandle(handle);
    }

    @Test
    public void closedPortFailsAndAsyncStillCallsBackEmpty() throws Exception {
        int port;
        // Opening and closing a ServerSocket on port 0 yields a port that is very likely free, so
        // the connection is refused.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        int handle = postTo(port);
        ResponseData response = new ResponseData();
        // A failed synchronous send gives a negative result and leaves the response at its
        // defaults: code 0 and no head.
        assertTrue(HttpApi.reqsynsend(handle, response) < 0);
        assertEquals(0, response.getCode());
        assertEquals(null, response.getHead());

        CountDownLatch done = new CountDownLatch(1);
        long[] code = {-1};
        int[] bodyLength = {-1};
        HttpApi.reqasynsend((c, head, body, h) -> {
            code[0] = c;
            bodyLength[0] = body.length;
            done.countDown();
        }, handle);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // On failure the async callback still runs, with code 0 and an empty body that is not
        // null.
        assertEquals(0, code[0]);
        assertEquals(0, bodyLength[0]);
        HttpApi.closehandle(handle);
    }
}
