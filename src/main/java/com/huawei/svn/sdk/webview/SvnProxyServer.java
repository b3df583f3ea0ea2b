package com.huawei.svn.sdk.webview;

import android.util.Log;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * 
 * This class is Http Proxy server
 * 
 */
public class SvnProxyServer implements Runnable {
    private static final String LOG_TAG = "ProxyServer";
    private static final String HTTP_VERSION = "HTTP/1.1";

    // real server info
    private int port = 0;
    private ServerSocket serverSocket;

    private boolean serverRunning = false;
    private boolean isDebug = false;
    // error while init sever
    private boolean isInitError;
    // number of active connections
    private int numConnections;
    private Object numConnectionsLockObject = new Object();
    private String errorMessage;

    /**
     * server construct;
     */
    public SvnProxyServer() {
        init(false);
    }

    /**
     * server construct;
     * 
     * @param debug log on/off
     */
    public SvnProxyServer(boolean debug) {
        init(debug);
    }

    /**
     * init server
     * 
     * @param debug log on/off
     */
    void init(boolean debug) {
        setDebug(debug);
        writeLog("proxy server startup...");
        try {
            // Port 0 lets the system pick any free port, and backlog 0 means the default queue
            // length. getByName(null) gives the loopback address, so only local clients can
            // connect.
            serverSocket = new ServerSocket(0, 0, InetAddress.getByName(null));
            port = serverSocket.getLocalPort();
        } catch (IOException e) {
            isInitError = true;
            // port is still 0 here, because it is only set after the socket was created.
            setErrorMsg("IO Exception occured while creating server socket on port " + port + ". " + e.getMessage());
        }
        if (isInitError) {
            writeLog(errorMessage);
            return;
        }
    }

    /**
     * server start listen;
     */
    void serve() {
        serverRunning = true;
        writeLog("Server running on port " + port);

        try {
            while (serverRunning) {
                // accept() blocks. Clearing serverRunning alone does not wake it; shutdownServer
                // closes the socket, which makes accept throw and ends this loop through the
                // catch.
                Socket socket = serverSocket.accept();
                if (null != socket) {
                    // Spawn Session
                    new SvnProxySession(this, socket).start();
                }
            }
        } catch (Exception e) {
            writeLog("Exception in Proxy Server.serve(): " + e.toString());
        }
    }

    /**
     * start thread;
     */
    public void run() {
        serve();
    }

    /**
     * server shut down;
     */
    public void shutdownServer() {
        // Clear the flag before closing, so the loop does not try to accept again after the close
        // wakes it.
        serverRunning = false;
        try {
            if (null != serverSocket) {
                serverSocket.close();
            }
        } catch (IOException e) {
            writeLog("close server socket: " + e.getMessage());
        }
        closeLog();
    }

    /**
     * is debug;
     */
    public boolean isDebug() {
        return isDebug;
    }

    /**
     * debug on/off;
     * 
     * @param isDebug log on/off
     */
    public void setDebug(boolean isDebug) {
        this.isDebug = isDebug;
    }

    /**
     * get server port
     * 
     * @return server port
     */
    public int getPort() {
        return port;
    }

    /**
     * is error while init
     * 
     * @return if error,return true, or return false
     */
    public boolean isInitError() {
        return isInitError;
    }

    /**
     * set error info;
     * 
     * @param string error msg
     */
    public void setErrorMsg(String string) {
        errorMessage = string;
    }

    /**
     * 
     * @return server identification.
     */
    public String getServerIdentification() {
        return "SvnHttpProxy";
    }

    /**
     * get protocol version
     * 
     * @return server's http Version
     */
    public String getHttpVersion() {
        return HTTP_VERSION;
    }

    /**
     * record log
     * 
     * @param line log info
     */
    public void writeLog(String line) {
        if (isDebug) {
            Log.d(LOG_TAG, line);
        }
    }

    /**
     * log close
     */
    public void closeLog() {
        try {
            writeLog("close log.");
        } catch (Exception e_ignore) {
            e_ignore.printStackTrace();
            Log.e(LOG_TAG, "close log Exception");
        }
    }

    /**
     * get server connections;
     */
    public int getServerConnections() {
        // Sessions run on their own threads and change the counter on exit, so every access goes
        // through the same lock.
        synchronized (numConnectionsLockObject) {
            return numConnections;
        }
    }

    /**
     * increase server connections
     */
    public void increaseNumConnections() {
        synchronized (numConnectionsLockObject) {
            ++numConnections;
        }
    }

    /**
     * decrease server connections;
     */
    public void decreaseNumConnections() {
        synchronized (numConnectionsLockObject) {
            --numConnections;
        }
    }

    /**
     * get error msg
     * 
     * @return error messages
     */
    public String getErrorMessage() {
        return errorMessage;
    }
}
