/*
 * Installs SvnURLStreamHandlerFactory as the JVM-wide URL handler factory; the null check prevents
 * a second, Error-throwing installation.
 */
package com.huawei.svn.sdk.thirdpart;

import java.net.URL;
import java.net.URLStreamHandlerFactory;

public class URLConnectionFactoryHelper {

	private static URLStreamHandlerFactory factory;
	
	public synchronized static void setURLStreamHandlerFactory() {
		if(factory == null) {
			factory = new SvnURLStreamHandlerFactory();
			URL.setURLStreamHandlerFactory(factory);
		}
	}
}
