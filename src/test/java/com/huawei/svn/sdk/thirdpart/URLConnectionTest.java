/*
 * Calls URLConnectionFactoryHelper.setURLStreamHandlerFactory and checks that http and https URLs
 * then open through okhttp's connection class and reach local JDK servers. The answer handler
 * replies 202 with an X-Served header and a body naming the request path, so each test can see the
 * status, the headers and the body arrive. The https test makes its own certificate with keytool,
 * serves it from an HttpsServer and trusts it for the length of the request.
 */
package com.huawei.svn.sdk.thirdpart;

import static org.junit.Assert.assertEquals;

import com.squareup.okhttp.internal.tls.OkHostnameVerifier;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

/** The JDK's TLS, which the SSLSocketFactoryImpl stand-in hands on to, with TLS 1.0 left on as
 * Android has it (android-tls.security), in place of the Conscrypt that Robolectric installs. */
@ConscryptMode(ConscryptMode.Mode.OFF)
@RunWith(RobolectricTestRunner.class)
public class URLConnectionTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static void answer(HttpExchange exchange) throws IOException {
        byte[] body = ("hello " + exchange.getRequestURI().getPath()).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("X-Served", "local");
        exchange.sendResponseHeaders(202, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String read(HttpURLConnection connection) throws IOException {
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void httpGoesThroughTheSdkHandler() throws Exception {
        // This must run before new URL below, because a URL takes its handler when it is
        // constructed.
        URLConnectionFactoryHelper.setURLStreamHandlerFactory();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", URLConnectionTest::answer);
        server.start();
        try {
            URL url = new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/page");
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            // The class name shows the connection came from the installed handler and not from the
            // JDK's built-in http support.
            assertEquals("com.squareup.okhttp.internal.huc.HttpURLConnectionImpl",
                    connection.getClass().getName());
            assertEquals(202, connection.getResponseCode());
            assertEquals("local", connection.getHeaderField("X-Served"));
            assertEquals("hello /page", read(connection));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void httpsGoesThroughTheSdkHandler() throws Exception {
        URLConnectionFactoryHelper.setURLStreamHandlerFactory();
        File keystore = new File(tmp.getRoot(), "test.p12");
        char[] password = "changeit".toCharArray();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool",
                "-genkeypair", "-keystore", keystore.getPath(), "-storetype", "PKCS12",
                "-storepass", "changeit", "-alias", "local", "-keyalg", "RSA", "-keysize", "2048",
                "-dname", "CN=localhost", "-ext", "SAN=ip:127.0.0.1,dns:localhost", "-validity", "2")
                .inheritIO().start();
        // A non-zero exit means no key store was made, so the test fails here rather than later
        // when loading it.
        assertEquals(0, keytool.waitFor());
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            store.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, password);
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // The same store is the server's key source and the client's trust source, because the
        // certificate is self-signed.
        trust.init(store);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), trust.getTrustManagers(), null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(context));
        server.createContext("/", URLConnectionTest::answer);
        server.start();
        // The default context is replaced so client connections trust the test certificate, and
        // the previous one is put back in finally.
        SSLContext previous = SSLContext.getDefault();
        SSLContext.setDefault(context);
        // Android's default verifier checks host names for real, as OkHostnameVerifier does.
        HttpsURLConnection.setDefaultHostnameVerifier(OkHostnameVerifier.INSTANCE);
        try {
            URL url = new URL("https://127.0.0.1:" + server.getAddress().getPort() + "/secure");
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            // Reading the body drives the TLS handshake and the request, so an untrusted
            // certificate or a host name mismatch would throw here.
            assertEquals("hello /secure", read(connection));
        } finally {
            SSLContext.setDefault(previous);
            server.stop(0);
        }
    }
}
