package com.huawei.svn.sdk.http;

/**
 * Every method is implemented in native code, in the library that the class loads itself.
 */
public class SvnHttpApiImpl implements SvnHttpApi  {

	static {
		System.loadLibrary("svnapi");
	}

	public native int init();

	public native int createHandle(String strAddr, short iPort);

	public native int setStartLine(long handle, String url, String method);

	public native int addHeadContent(long handle, String content, String value);

	public native int setBody(long lhandle, byte[] szBody);

	public native int reqasynsend(long lhandle);

	public native int reqsynsend(long lhandle, ResponseData data);

	public native int cleanup();

	public native int closehandle(long handle);
	

}
