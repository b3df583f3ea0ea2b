package com.huawei.svn.sdk.thirdpart;

import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;

/**
 * Hands http and https to SvnHttpURLStreamHandler; other schemes get null and keep the JVM's own
 * handlers.
 */
public class SvnURLStreamHandlerFactory implements URLStreamHandlerFactory {

	@Override
	public URLStreamHandler createURLStreamHandler(String protocol) {
		if ("http".equals(protocol) || "https".equals(protocol)) {
			return new SvnHttpURLStreamHandler();
		}
		// A null return makes URL fall back to the JVM's built-in handler for that protocol.
		return null;
	}
}
