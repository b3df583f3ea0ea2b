/*
 * Builds a URLConnection for http and https URLs, each backed by a newly configured OkHttp client.
 * Plain http sockets come from SvnSocketFactory, while https does TLS through SSLSocketFactoryImpl
 * over default sockets. Any other scheme yields null. Clients created here all share the default
 * connection pool.
 */
package com.huawei.svn.sdk.thirdpart;

import com.squareup.okhttp.internal.huc.HttpURLConnectionImpl;
import com.squareup.okhttp.internal.huc.HttpsURLConnectionImpl;
import com.squareup.okhttp.CertificatePinner;
import com.squareup.okhttp.ConnectionPool;
import com.squareup.okhttp.ConnectionSpec;
import com.squareup.okhttp.Dns;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Protocol;
import com.squareup.okhttp.internal.http.AuthenticatorAdapter;
import com.huawei.svn.sdk.thirdpart.ssl.SSLSocketFactoryImpl;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.ArrayList;
import java.util.List;

import javax.net.SocketFactory;
import javax.net.ssl.HttpsURLConnection;

public class SvnHttpURLStreamHandler extends URLStreamHandler{

	@Override
	protected URLConnection openConnection(URL url) throws IOException {
		String protocol = url.getProtocol();
		if ("http".equals(protocol)) {
			// A new client is made per call, so the settings below never carry over between
			// connections; only the pool is shared.
			OkHttpClient client = new OkHttpClient();
			client.setSocketFactory(new SvnSocketFactory());
			client.setDns(Dns.SYSTEM);
			client.setAuthenticator(AuthenticatorAdapter.INSTANCE);
			// OkHttp rejects a protocol list that lacks HTTP/1.1, so that entry has to stay.
			List<Protocol> protocolList = new ArrayList<Protocol>();
			protocolList.add(Protocol.HTTP_1_1);
			protocolList.add(Protocol.HTTP_2);
			client.setProtocols(protocolList);
			client.setProxySelector(ProxySelector.getDefault());
			// An explicit NO_PROXY overrides the selector set just above, so requests connect
			// directly.
			client.setProxy(Proxy.NO_PROXY);
			List<ConnectionSpec> connectionSpecs = new ArrayList<ConnectionSpec>();
			connectionSpecs.add(ConnectionSpec.COMPATIBLE_TLS);
			// CLEARTEXT is what lets OkHttp send plain http; with only the TLS spec it would
			// refuse these requests.
			connectionSpecs.add(ConnectionSpec.CLEARTEXT);
			client.setConnectionSpecs(connectionSpecs);
			client.setConnectionPool(ConnectionPool.getDefault());
			return new HttpURLConnectionImpl(url, client);
		} else if ("https".equals(protocol)) {
			OkHttpClient client = new OkHttpClient();
			client.setSslSocketFactory(new SSLSocketFactoryImpl());
			client.setSocketFactory(SocketFactory.getDefault());
			client.setDns(Dns.SYSTEM);
			client.setAuthenticator(AuthenticatorAdapter.INSTANCE);
			client.setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
			List<Protocol> protocols = new ArrayList<Protocol>();
			protocols.add(Protocol.HTTP_1_1);
			protocols.add(Protocol.HTTP_2);
			// Unlike the http branch, SPDY/3 is also offered during TLS negotiation.
			protocols.add(Protocol.SPDY_3);
			client.setProtocols(protocols);
			client.setProxySelector(ProxySelector.getDefault());
			client.setProxy(Proxy.NO_PROXY);
			List<ConnectionSpec> connectionSpecs = new ArrayList<ConnectionSpec>();
			connectionSpecs.add(ConnectionSpec.COMPATIBLE_TLS);
			// There is no CLEARTEXT spec here, since this client only serves https URLs.
			client.setConnectionSpecs(connectionSpecs);
			client.setConnectionPool(ConnectionPool.getDefault());
			client.setCertificatePinner(CertificatePinner.DEFAULT);
			return new HttpsURLConnectionImpl(url, client);
		} else {
			return null;
		}
	}
}
