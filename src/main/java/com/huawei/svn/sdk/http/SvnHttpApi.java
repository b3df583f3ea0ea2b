/*
 * Contract for the native HTTP calls used by HttpApi and Reqasynsend, each returning an int
 * status.
 */
package com.huawei.svn.sdk.http;

public interface SvnHttpApi {
	int init();
	int cleanup();
	int createHandle(String ip, short port) ;
	int closehandle(long handle);
	int setStartLine(long handle,String urlStr, String method);
	int addHeadContent(long handle, String key, String value);
	int setBody(long handle, byte[] buf);
	int reqasynsend(long handle) ;
	int reqsynsend(long handle, ResponseData data);
	
}
