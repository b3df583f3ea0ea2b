/*
 * Reads a response body of unknown length, so only the underlying stream reaching its end marks
 * the body complete. Each chunk read is also passed to cacheWrite, and closing before that end
 * calls unexpectedEndOfInput.
 */
package com.huawei.svn.sdk.thirdpart;

import java.io.IOException;
import java.io.InputStream;
import java.net.CacheRequest;

public final class UnknownLengthHttpInputStream extends AbstractHttpInputStream {

	private boolean inputExhausted;

	UnknownLengthHttpInputStream(InputStream is, CacheRequest cacheRequest,
			SvnHttpURLConnection dealWith) throws IOException {
		super(is, dealWith, cacheRequest);
	}

	@Override
	public int read(byte[] buffer, int offset, int count) throws IOException {
		checkBounds(buffer, offset, count);
		checkNotClosed();
		// A null stream reads as end of input at once, without setting inputExhausted or calling
		// endOfInput.
		if (null == in) {
			return -1;
		}
		int read = in.read(buffer, offset, count);
		if (-1 == read) {
			inputExhausted = true;
			endOfInput(false);
			return -1;
		}
		// Only the bytes actually read, not count, go to the cache.
		cacheWrite(buffer, offset, read);
		return read;
	}

	@Override
	public int available() throws IOException {
		checkNotClosed();
		return null == in ? 0 : in.available();
	}

	@Override
	public void close() throws IOException {
		if (closed) {
			return;
		}
		// Setting closed first makes repeated close calls return early.
		closed = true;
		if (!inputExhausted) {
			unexpectedEndOfInput();
		}
	}
}
