package com.huawei.svn.sdk.webview;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * This class redirects the remote server's response data stream to the client
 * 
 */
public class SvnProxyRedirector extends Thread {
    private static final String LOG_TAG = "ProxyRedirector";

    private static final int BUFFER_SIZE = (8 * 1024);

    private SvnProxySession connection;
    private InputStream in;
    private OutputStream out;
    private byte[] buffer = new byte[BUFFER_SIZE];
    // set by close(): the session then keeps or closes the client's socket itself
    private volatile boolean closed = false;

    /**
     * Constructor;
     * 
     * @param server Server socket
     * @param connection Session object
     * @param in Input Stream
     * @param out Output Stream
     */
    public SvnProxyRedirector(SvnProxyServer server, SvnProxySession connection, InputStream in, OutputStream out) {
        this.connection = connection;
        this.in = in;
        this.out = out;

        this.setPriority(Thread.MIN_PRIORITY);
    }

    /**
     * start thread;
     */
    public void run() {
        redirectResponse();
        // Drop the references once relaying ends, so the session and its streams are not held by a
        // finished thread.
        this.connection = null;
        this.in = null;
        this.out = null;
    }

    /**
     * redirect response data;
     */
    private void redirectResponse() {
        int read = 0;

        try {
            // first read headers from socket for http responses or connect
            // responses.

            while ((read = in.read(buffer)) != -1) {
                // then redirect it to the other socket

                out.write(buffer, 0, read);
                // Flush each chunk so the client sees response data as soon as it arrives.
                out.flush();
            }
        } catch (IOException e) {
            // pipe is closed before we could write.
            Log.e(LOG_TAG, "Error:" + e.getMessage());
        }

        try {
            Socket socket = connection.getLocalSocket();
            // When close() was called, the session still owns the client socket and must leave it
            // open. Otherwise the remote side ended, and closing the client socket stops the
            // session's read loop.
            if (socket != null && !closed) {
                socket.close();
            }
        } catch (IOException e) {
            Log.e(LOG_TAG, "Error:" + e.getMessage());
        }

    }

    /**
     * close;
     */
    public void close() {
        closed = true;
        try {
            // Closing the input stream makes the blocked read in redirectResponse end, so this
            // thread can finish.
            this.in.close();
        } catch (IOException e) {
            Log.e(LOG_TAG, "Error:" + e.getMessage());
        }
    }
}
