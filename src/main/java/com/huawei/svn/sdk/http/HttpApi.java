/*
 * Static facade over one shared SvnHttpApiImpl instance that passes each call to native code and
 * returns its int status. A request is built on a handle from createHandle with setStartLine,
 * addHeadContent and setBody, then sent with reqsynsend or reqasynsend and released with
 * closehandle.
 */
package com.huawei.svn.sdk.http;

public final class HttpApi {

	private static SvnHttpApi httpApi=new SvnHttpApiImpl();

	private HttpApi()
	{
	}
	public static int createHandle(String ip, short port){
		return httpApi.createHandle(ip, port);
	}
	public static int setStartLine(long handle, String urlStr, String method){
		return httpApi.setStartLine(handle, urlStr, method);
	}
	public static int addHeadContent(long handle, String key, String value){
		return httpApi.addHeadContent(handle, key, value);
	}
	public static int reqsynsend(long handle, ResponseData res){
		return httpApi.reqsynsend(handle, res);
	}
	public static int initHttp(){
		return httpApi.init();
	}
	public static int setBody(long handle,byte[] buf){
		return httpApi.setBody(handle,buf);
	}
	
	public static int closehandle(long handle){
		return httpApi.closehandle(handle);
	}
	public static void cleanup(){
		httpApi.cleanup();
	}
	/**
	 * Runs on a new thread with its own SvnHttpApiImpl, not the shared one, and delivers the
	 * result through cb.
	 */
	public static void reqasynsend(HttpAsyncCallBack cb, long handle){
		new Reqasynsend(cb, handle).reqasynsend();
	}
	

}
