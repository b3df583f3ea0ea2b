/*
 * Sends one request on a new thread and hands the response fields to a callback on that same
 * thread.
 */
package com.huawei.svn.sdk.http;

public class Reqasynsend implements Runnable {

	private long handle = 0;
	private HttpAsyncCallBack cb = null;
	private SvnHttpApi httpapi = null;
	
	public Reqasynsend(HttpAsyncCallBack tempcb, long tempHandle){
		this.httpapi = new SvnHttpApiImpl();
		this.handle = tempHandle;
		this.cb = tempcb;
	}
	public void reqasynsend(){
		Thread thread = new Thread(this);
		thread.start();
	}
	@Override
	public void run() {
		// The status from reqsynsend is ignored; if nothing is filled in, the callback gets code
		// 0, a null head and an empty body.
		ResponseData resdata = new ResponseData(); 
		httpapi.reqsynsend(handle, resdata);
		// Without a callback, the response is dropped.
		if (null != this.cb) {
			this.cb.orderResponseData(resdata.getCode(), resdata.getHead(), resdata.getRebody(), this.handle);
		}

	}

}
