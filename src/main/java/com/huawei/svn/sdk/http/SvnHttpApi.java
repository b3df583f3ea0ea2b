package com.huawei.svn.sdk.http;

/**
 * Status codes are ints whose meaning is set by the implementation.
 */
public interface SvnHttpApi {
	int init();
	int cleanup();
	int createHandle(String str, short port) ;
	int closehandle(long handle);
	int setStartLine(long handle,String str, String strinfo);
	int addHeadContent(long handle, String str, String strinfo);
	int setBody(long handle, byte[] buf);
	int reqasynsend(long handle) ;
	int reqsynsend(long lhindle, ResponseData data);
	
}
