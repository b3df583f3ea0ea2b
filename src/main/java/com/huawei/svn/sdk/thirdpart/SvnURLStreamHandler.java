/*
 * Returns a URLConnection for http and https URLs, and null for other schemes. Plain http goes to
 * SvnHttpURLConnection, with no client set up here. For https, a fresh client is built from the
 * package's own okhttp classes and wrapped in its HttpsURLConnectionImpl.
 */
package com.huawei.svn.sdk.thirdpart;

import com.huawei.svn.sdk.thirdpart.httpurlconnection.HttpsURLConnectionImpl;
import com.huawei.svn.sdk.thirdpart.httpurlconnection.SvnHttpURLConnection;
import com.huawei.svn.sdk.thirdpart.okhttp.CertificatePinner;
import com.huawei.svn.sdk.thirdpart.okhttp.ConnectionPool;
import com.huawei.svn.sdk.thirdpart.okhttp.ConnectionSpec;
import com.huawei.svn.sdk.thirdpart.okhttp.OkHttpClient;
import com.huawei.svn.sdk.thirdpart.okhttp.Protocol;
import com.huawei.svn.sdk.thirdpart.okhttp.internal.http.AuthenticatorAdapter;
import com.huawei.svn.sdk.thirdpart.ssl.SSLSocketFactoryImpl;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

public class SvnURLStreamHandler extends URLStreamHandler {

	@Override
	protected URLConnection openConnection(URL url) throws IOException {
		String protocol = url.getProtocol();
		if ("http".equals(protocol)) {
			return new SvnHttpURLConnection(url);
		} else if ("https".equals(protocol)) {
			// Unlike SvnHttpURLStreamHandler, this client gets no socket factory or DNS, so its
			// own defaults for those apply.
			OkHttpClient client = new OkHttpClient();
			client.setSslSocketFactory(new SSLSocketFactoryImpl());
			client.setAuthenticator(AuthenticatorAdapter.INSTANCE);
			// The verifier is read from HttpsURLConnection on each call, so a default that was
			// changed earlier applies to the next connection.
			client.setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
			List<Protocol> protocolList = new ArrayList<Protocol>();
			protocolList.add(Protocol.HTTP_1_1);
			protocolList.add(Protocol.HTTP_2);
			protocolList.add(Protocol.SPDY_3);
			client.setProtocols(protocolList);
			client.setProxySelector(ProxySelector.getDefault());
			client.setProxy(Proxy.NO_PROXY);
			List<ConnectionSpec> connectionSpecs = new ArrayList<ConnectionSpec>();
			// Only a TLS spec is given, which fits a client that is used just for https URLs.
			connectionSpecs.add(ConnectionSpec.COMPATIBLE_TLS);
			client.setConnectionSpecs(connectionSpecs);
			// The default pool is shared with every client that also uses it, so connections can
			// be reused across calls.
			client.setConnectionPool(ConnectionPool.getDefault());
			client.setCertificatePinner(CertificatePinner.DEFAULT);
			HttpsURLConnectionImpl connectionImpl = new HttpsURLConnectionImpl(
					url, client);
			return connectionImpl;
		} else {
			return null;
		}
	}

}
