/*
 * Holds the status code, header text and body that the native send fills and callers read back.
 * Body arrays are copied on the way in and on the way out, so a caller never shares the stored
 * array.
 */
package com.huawei.svn.sdk.http;

public class ResponseData {

	private long ulcode = 0;
	private String head = null;
	private byte[] rebody = null;

	public void setCode(long code) {
		this.ulcode = code;
	}

	/**
	 * A null or empty buffer leaves any earlier body in place.
	 */
	public void setRebody(byte[] buffer) {
		if (buffer != null && buffer.length > 0) {
			this.rebody = new byte[buffer.length];
			System.arraycopy(buffer, 0, this.rebody, 0, buffer.length);
		}
	}

	public void setHead(String ehead) {
		this.head = ehead;
	}

	public long getCode() {
		return this.ulcode;
	}

	public String getHead() {
		return this.head;
	}

	/**
	 * Never returns null; when there is no body, the result is a zero-length array.
	 */
	public byte[] getRebody() {
		if (this.rebody != null && this.rebody.length > 0) {
			byte[] tmp = new byte[rebody.length];
			System.arraycopy(this.rebody, 0, tmp, 0, this.rebody.length);
			return tmp;
		} else {
			return new byte[0];
		}
	}

}
