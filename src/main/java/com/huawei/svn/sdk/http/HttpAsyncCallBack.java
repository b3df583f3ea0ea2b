/*
 * Receives the response of a request that Reqasynsend sent on a background thread.
 */
package com.huawei.svn.sdk.http;


public interface HttpAsyncCallBack {
	abstract void orderResponseData(long ulCode, String head, byte[] rebody, long handle);
	
}
