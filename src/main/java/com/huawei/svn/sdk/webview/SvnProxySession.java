package com.huawei.svn.sdk.webview;

import android.annotation.SuppressLint;
import android.util.Log;

import com.huawei.svn.sdk.socket.SvnSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Locale;

/**
 * This class parse every request,and establish connection with server
 * 
 */
public class SvnProxySession extends Thread {

    /** Proxy success */
    public static final int SESSION_OK = 0;

    /** Proxy Fail, could not find host name */
    public static final int SESSION_HOST_NOT_FOUND = 1;

    /** Proxy fail, Invalid request from client */
    private static final int SESSION_CLIENT_ERROR = 2;

    /** Proxy fail, Server error */
    private static final int SESSION_INTERNAL_SERVER_ERROR = 3;

    /** Proxy fail, Recv request is not support */
    private static final int SESSION_NOT_SUPPORTED = 4;

    /** Proxy fail, Socket has closed */
    private static final int SESSION_CLOSED = 5;
    
    /** HTTP Method : GET */
    private static final int HTTP_METHOD_INDEX_GET     = 0;
    /** HTTP Method : POST PUT*/
    private static final int HTTP_METHOD_INDEX_POST    = 1;
    /** HTTP Method : CONNECT */
    private static final int HTTP_METHOD_INDEX_CONNECT = 2;
    /** HTTP Method : OPTIONS */
    private static final int HTTP_METHOD_INDEX_OPTIONS = 3;
    /** HTTP Method : non support */
    private static final int HTTP_METHOD_INDEX_OTHER   = -1;

    /** Buffer size for relaying data */
    private static final int BUFFER_SIZE = (8 * 1024);

    /**
     * Length of "://", the part skipped after the scheme's colon.
     */
    private static final int SCHEME_SEPARATOR_LENGTH = 3;

    /**
     * Integer keys in a HashMap trigger the lint suggestion to use SparseArray; it is suppressed
     * here.
     */
    @SuppressLint("UseSparseArrays")
    private static final HashMap<Integer, String> httpResponseMap;

    static {
        httpResponseMap = new HashMap<Integer, String>();
        httpResponseMap.put(200, "200 OK");
        httpResponseMap.put(202, "202 Accepted");
        httpResponseMap.put(300, "300 Ambiguous");
        httpResponseMap.put(301, "301 Moved Permanently");
        httpResponseMap.put(400, "400 Bad Request");
        httpResponseMap.put(401, "401 Denied");
        httpResponseMap.put(403, "403 Forbidden");
        httpResponseMap.put(404, "404 Not Found");
        httpResponseMap.put(405, "405 Bad Method");
        httpResponseMap.put(413, "413 Request Entity Too Large");
        httpResponseMap.put(415, "415 Unsupported Media");
        httpResponseMap.put(500, "500 Internal Server Error");
        httpResponseMap.put(501, "501 Not Implemented");
        httpResponseMap.put(502, "502 Bad Gateway");
        httpResponseMap.put(504, "504 Gateway Timeout");
        httpResponseMap.put(505, "505 HTTP Version Not Supported");
    }

    /** Log tag name */
    public static final String LOG_TAG = "ProxySession";

    /**
     * Used when the URL has no port or its port does not parse.
     */
    public static final int DEFAULT_HTTP_PORT = 80;

    /** connection timeout set to 30s */
    private static final int CONNECT_TIMEOUT = 30 * 1000;

    private SvnProxyServer server;
    private Socket clientSocket;
    private Socket remoteSocket;
    private int remotePort = 0;
    private String remoteHostName;
    private InetAddress remoteHostAddress;

    private InputStream in;
    private OutputStream out;

    private InputStream remoteIn;
    private OutputStream remoteOut;

    private boolean isHttps = false;
    private String headerLine = "";
    private int statusCode;
    private long contentLength;
    private boolean hasBody;
    private String httpURL; // request http url
    private String httpMethod;
    private String httpVersion;
    private SvnProxyRedirector remoteRead;
    private byte[] buffer = new byte[BUFFER_SIZE];

    /**
     * SvnProxySession configure
     * 
     * @param myServer:server socket
     * @param clientSocket: client socket
     */
    public SvnProxySession(SvnProxyServer myServer, Socket clientSocket) {
        this.server = myServer;
        this.clientSocket = clientSocket;
    }

    /**
     * 
     * @return clientSocket
     */
    public Socket getLocalSocket() {
        return clientSocket;
    }

    /**
     * 
     * @return remoteSocket
     */
    public Socket getRemoteSocket() {
        return remoteSocket;
    }

    /**
     * judge remote Socket is connected
     * 
     * @return judge result
     */
    private boolean notConnected() {
        // True before the first connect, and also while a socket exists but is not connected.
        return remoteSocket == null || !remoteSocket.isConnected();
    }

    /**
     * Sends a line back to the client. A line break (CRLF) will be added to the given string
     * 
     * @param string line to send
     * @throws IOException Exception 
     */
    private void sendLine(String string) throws IOException {
        write(out, string + "\r\n");
    }

    /**
     * Sends a line back to the client. A complete header line is created by adding "Key: Value" followed by a line
     * break (CRLF) to the given string
     * 
     * @param key key value
     * @param string line to sent
     * @throws IOException Exception
     */
    private void sendLine(String key, String string) throws IOException {
        write(out, key + ": " + string + "\r\n");
    }

    /**
     * Ends the sending of the header Sends simply a line break (CRLF). This is necessary for the client to perceive the
     * end of the header
     * 
     * @throws IOException Exception
     */
    private void endHeader() throws IOException {
        write(out, "\r\n");
    }

    /**
     * verify request
     * 
     * @param requestString:Http Header string
     * @return method
     */
    private int getHttpMethod(String requestString) {
        // A null or empty line is treated as an unsupported method.
        if (null == requestString || 0 == requestString.length()) {
            return HTTP_METHOD_INDEX_OTHER;
        }

        // HEAD is grouped with GET and PUT with POST; the method is matched only as a prefix of
        // the line.
        if (requestString.startsWith("GET") || requestString.startsWith("HEAD")) {
            return HTTP_METHOD_INDEX_GET;
        } else if (requestString.startsWith("POST") || requestString.startsWith("PUT")) {
            return HTTP_METHOD_INDEX_POST;
        } else if (requestString.startsWith("CONNECT")) {
            return HTTP_METHOD_INDEX_CONNECT;
        } else if (requestString.startsWith("OPTIONS")) {
            return HTTP_METHOD_INDEX_OPTIONS;
        }

        return HTTP_METHOD_INDEX_OTHER;
    }

    /**
     * This method organizes everything.
     */
    @Override
    public void run() {

        server.writeLog("begin http session");
        try {
            in = clientSocket.getInputStream();
            out = clientSocket.getOutputStream();

        } catch (IOException e_io) {
            try {
                clientSocket.close();
            } catch (IOException e) {
                Log.e(LOG_TAG, e.getMessage());
            }
            server.writeLog("Error while creating IO-Streams: " + e_io);
            return;
        }

        // Counted only once the streams exist; decreaseNumConnections below balances it on every
        // later path.
        server.increaseNumConnections();

        try {
            handleRequest();
        } catch (IOException e_io) {
            server.writeLog("run1: " + e_io.toString());
        } catch (Exception e) {
            server.writeLog("Session.run(); " + e.getMessage());
        }
        try {
            in.close();
            out.close();
            clientSocket.close();
            // The remote socket and its streams are closed only when a connection was made.
            if (!notConnected()) {
                remoteSocket.close();
                remoteOut.close();
                remoteIn.close();
            }
        } catch (IOException e) {
            server.writeLog("run2: " + e.getMessage());
        }

        server.decreaseNumConnections();
        server.writeLog("end http session");
    }

    /**
     * get remote server name
     * 
     * @return remote server name
     */
    public String getRemoteHostName() {
        return remoteHostName;
    }

    /**
     * Prints a header line back to the client. A status line is created by prefixing the ProxyServer's
     * HTTP-Version-String ("HTTP/1.1") to the given HTTP status code ("501 Not Implemented" for example).
     * 
     * @param httpstatuscode http code
     * @throws IOException Exception
     */
    private void sendResponse(int httpstatuscode) throws IOException {
        if (out != null) {
            sendHeader(httpstatuscode);
            endHeader();
            out.flush();
        }
    }

    private void sendHeader(int httpstatuscode) throws IOException {
        // Codes missing from httpResponseMap go out as "500 Internal Server Error".
        String statusString = httpResponseMap.get(httpstatuscode);
        if (null == statusString) {
            statusString = httpResponseMap.get(500);
        }

        sendLine(server.getHttpVersion() + " " + statusString);
        sendLine("Server", server.getServerIdentification());
        if (httpstatuscode == 501) {
            // set allowed methods if we got a "501 Not Implemented"
            sendLine("Allow", "GET, HEAD, POST, PUT, DELETE, CONNECT");
        }
        sendLine("Cache-Control", "no-cache, must-revalidate");
        // Every locally generated response tells the client the connection will close.
        sendLine("Connection", "close");
    }

    private int readHeaderLine() throws IOException {
        if (in == null) {
            return -1;
        }

        // Returns the number of bytes read, line terminator included. 0 means EOF before any byte,
        // so a blank "\r\n" line counts 2.
        headerLine = "";
        int len = 0, localRead = 0;

        while (localRead != '\n') {
            localRead = in.read();

            if (localRead == -1) {
                break;
            }
            // Each byte is widened to one char, an ISO-8859-1 style decoding that write()
            // reverses.
            headerLine += (char)localRead;
            ++len;
        }
        if (len > 0) {
            server.writeLog("headerLine:" + headerLine);
        }
        return len;
    }

    /**
     * for http or https,line 1 like this: 1)GET http://www.csdn.net/ HTTP/1.1 2)GET /download.shtml HTTP/1.1 3)CONNECT
     * host.example:1533 HTTP/1.1 function:parse url,get remote server name and port.
     * 
     * @param line request line
     * @param method http method
     * @return server IP
     */
    private InetAddress parseRequest(String line, int method) {
        int first_slash = -1;
        String serverString = "", urlString = "", portString = "";
        httpURL = "";

        // check if it's HTTPS
        if (isHttps) {
            // "CONNECT " is 8 chars, so what remains is "host:port HTTP/1.1".
            httpURL = line.substring(8); // exclude "CONNECT "
            httpMethod = "CONNECT";
        } else {
            httpMethod = line.substring(0, line.indexOf(" "));

            // get URL
            first_slash = line.indexOf(":");
            if (-1 != first_slash) {
                httpURL = line.substring(first_slash + SCHEME_SEPARATOR_LENGTH);
            } else {
                statusCode = SESSION_INTERNAL_SERVER_ERROR;
                return null;
            }
        }

        httpURL = httpURL.replace("\r", "");
        httpURL = httpURL.replace("\n", "");

        // Remove Http version
        int http_position = httpURL.indexOf("HTTP/");
        // The version counts only when "HTTP/" starts exactly 8 chars before the end, as in
        // "host.example/a HTTP/1.1": the version becomes "1.1", and http_position - 1 also drops
        // the space before it.
        if (http_position == httpURL.length() - 8) {
            httpVersion = httpURL.substring(http_position + 5);
            httpURL = httpURL.substring(0, http_position - 1);
            server.writeLog("-->" + httpURL + " " + httpVersion + "<--");
        } else {
            httpVersion = "";
        }

        urlString = httpURL;

        // get server name and port separately
        first_slash = urlString.indexOf("/");
        if (first_slash != -1) {
            httpURL = urlString.substring(first_slash);
            serverString = urlString.substring(0, first_slash);
        } else {
            serverString = urlString;
            httpURL = "/";
        }
        server.writeLog("#->" + httpURL);

        // does it have the server port in the URL?
        first_slash = serverString.indexOf(":");
        if (first_slash != -1) {
            portString = serverString.substring(first_slash + 1);
            serverString = serverString.substring(0, first_slash);

        } else {
            portString = null;
        }

        // convert to integer
        if (null != portString && !portString.equals("")) {
            try {
                remotePort = Integer.parseInt(portString);
            } catch (NumberFormatException e) {
                server.writeLog("get_Host :" + e + " " + "Failed to parse remote port numer!");
                remotePort = DEFAULT_HTTP_PORT;
            }

        } else {
           remotePort = DEFAULT_HTTP_PORT;
        }
        remoteHostName = serverString;
        InetAddress inetHost = null;

        try {
            // An unknown host returns null with SESSION_HOST_NOT_FOUND set, which makes the caller
            // stop.
            inetHost = SvnSocket.getHostbyName(remoteHostName);
        } catch (UnknownHostException e_host) {
            statusCode = SESSION_HOST_NOT_FOUND;
        }

        return inetHost;
    }

    /**
     * Process request;
     * 
     * @throws Exception, Exception
     */
    private void handleRequest() throws Exception {
        if (null != in && null != out) {
            while (true) {
                // Reset for each request on this client connection; any non-OK status ends the
                // loop.
                statusCode = SESSION_OK;

                processRequestHeader();
                if (statusCode != SESSION_OK) {
                    break;
                }

                // After a CONNECT, every client byte goes to the remote until client EOF. The next
                // header read then returns 0 and the session closes.
                if (isHttps) {
                    int datalen = -1;
                    while ((datalen = in.read(buffer)) != -1) {
                        remoteOut.write(buffer, 0, datalen);
                        remoteOut.flush();
                    }
                } else if (hasBody) {
                    processRequestBody();
                }

                Thread.sleep(10);
            }

            server.writeLog("handle request end with status: " + statusCode);

            out.flush();
            // close() marks the redirector so it leaves the client socket, which run() closes
            // afterwards.
            if (!notConnected() && remoteRead != null) {
                remoteRead.close();
            }
        }
    }

    /**
     * receive client request data;
     * 
     * @throws IOException, IOException
     */
    private void processRequestBody() throws IOException {
        long totalRead = 0;
        int localRead;

        if (null == in) {
            return;
        }

        // Stops after contentLength bytes or at client EOF, whichever comes first.
        while (totalRead < contentLength) {
            localRead = in.read(buffer);
            if (localRead == -1) {
                break;
            }
            if (localRead > 0) {
                totalRead += localRead;
                remoteOut.write(buffer, 0, localRead);
                remoteOut.flush();
            }
        }
    }

    /**
     * process every line in request and send remote server
     * 
     * @throws IOException Exception
     */
    private void processRequestHeader() throws IOException {
        if (null == in || null == out) {
            return;
        }

        boolean isFirst = true;
        // hasBody is reset for each request, because only a Content-Length header in this request
        // sets it.
        hasBody = false;
        String line;
        int localRead = readHeaderLine();
        String requestData = "";
        StringBuffer data = new StringBuffer();

        // Stops at EOF or at the blank line ending the headers: "\r\n" is 2 bytes and a bare "\n"
        // is 1. A -1 return also fails "> 2".
        while (localRead != -1 && localRead > 2) {
            if (isFirst) {
                isFirst = false;
                line = processStartLine(headerLine);
            } else {
                line = processHeaderLine(headerLine);
            }

            if (SESSION_OK != statusCode) {
                return;
            }
            // Header lines of a CONNECT request are read but never forwarded to the remote.
            if (null != line && line.length() > 0 && !isHttps) {
                data.append(line);
            }

            localRead = readHeaderLine();
        }

        if (localRead != -1) {
            // Zero bytes before any start line means the client closed between requests, so the
            // session ends quietly.
            if (0 == localRead && isFirst) {

                statusCode = SESSION_CLOSED;
                return;
            }
            // Appending the terminating blank line sends the remote a complete header block.
            if (!isHttps) {
                data.append(headerLine);
                requestData = data.toString();

                write(remoteOut, requestData);
                remoteOut.flush();
            } else {

                // A CONNECT is answered locally with 200. After that, handleRequest relays the
                // client's bytes raw.
                data.append(server.getHttpVersion() + " 200 Connection established\r\n");
                data.append("Proxy-Agent: " + server.getServerIdentification() + "\r\n");
                data.append("\r\n");

                requestData = data.toString();
                write(out, requestData);
                out.flush();
            }
        }
    }

    /**
     * @param line Http Header string
     * @return processed line
     * @throws IOException Exception
     */
    private String processStartLine(String line) throws IOException {
        server.writeLog("request start line:" + line);

        String lastProcess = "";

        // verify request
        int methodid = getHttpMethod(line);

        if (HTTP_METHOD_INDEX_OTHER == methodid) {
            statusCode = SESSION_NOT_SUPPORTED;
            return null;
        }

        if (HTTP_METHOD_INDEX_CONNECT == methodid) { // HTTPS
            isHttps = true;
        }

        // parse url, get host name
        InetAddress serverInetAddr = parseRequest(line, methodid);

        if (statusCode != SESSION_OK) {
            return null;
        }

        if (!isHttps) {

            // The start line is rebuilt with only the path and the proxy's version, e.g. "GET /a
            // HTTP/1.1\r\n".
            lastProcess = httpMethod + " " + httpURL + " " + server.getHttpVersion() + "\r\n";
        }

        // serverInetAddr is non-null here, since every null return from parseRequest also sets a
        // non-OK status. The existing remote connection is reused only when both address and port
        // match.
        if (notConnected() || !serverInetAddr.equals(remoteHostAddress) || remoteSocket.getPort() != remotePort) {
            server.writeLog("connect: " + remoteHostAddress + " -> " + serverInetAddr);

            remoteHostAddress = serverInetAddr;

            try {
                // connect to remote server
                connect(remoteHostAddress, remotePort);

            } catch (IOException e_io) {
                server.writeLog("handleRequest: " + e_io.toString());
                statusCode = SESSION_HOST_NOT_FOUND;
                // A failed connect is reported to the client as 404; any other exception is
                // reported as 500.
                sendResponse(404);
                return null;
            } catch (Exception e) {
                server.writeLog("handleRequest: " + e.toString());
                statusCode = SESSION_INTERNAL_SERVER_ERROR;
                sendResponse(500);
                return null;
            }
        }

        return lastProcess;
    }

    /**
     * @param line
     * @return processed line
     */
    private String processHeaderLine(String line) {
        String lastProcess = null;

        // The name is matched case-insensitively, but substring(16) assumes "Content-Length: "
        // with one space, e.g. "Content-Length: 42\r\n" gives "42".
        if (line.toUpperCase(Locale.US).startsWith("CONTENT-LENGTH")) {
            String lenString = line.substring(16);

            if (lenString.indexOf("\r") != -1) {
                lenString = lenString.substring(0, lenString.indexOf("\r"));
            } else if (lenString.indexOf("\n") != -1) {
                lenString = lenString.substring(0, lenString.indexOf("\n"));
            }

            try {
                // Only int-range numbers parse; a non-numeric value gives SESSION_CLIENT_ERROR and
                // leaves contentLength as it was.
                contentLength = Integer.parseInt(lenString);
            } catch (NumberFormatException e_cl) {
                statusCode = SESSION_CLIENT_ERROR;
            }

            server.writeLog("read_f: content_len: " + contentLength);

            // A CONNECT request never gets hasBody, because its bytes are relayed raw instead.
            if (!isHttps && contentLength > 0) {
                hasBody = true;
            }
            lastProcess = line;
        } else if (line.startsWith("Proxy-Connection:")) {
            // Proxy-Connection is dropped rather than forwarded; this match is case-sensitive.
            lastProcess = null;
        } else {
            lastProcess = line;
        }
        return lastProcess;
    }

    /**
     * To connect remote sever
     * 
     * @param inetAddr
     * @param serverPort
     * @throws IOException
     */
    private void connect(InetAddress inetAddr, int serverPort) throws IOException {

        // the old redirector is closed first, so it leaves the client's socket open
        if (remoteRead != null) {
            remoteRead.close();
        }
        if (!notConnected()) {
            // close open connections
            try {
                remoteSocket.close();
            } catch (IOException e_close) {
                // nothing done
            }
        }

        remoteSocket = new SvnSocket();
        // Waits up to CONNECT_TIMEOUT (30 s) for the remote connection.
        remoteSocket.connect(new InetSocketAddress(inetAddr, serverPort), CONNECT_TIMEOUT);
        remoteIn = remoteSocket.getInputStream();
        remoteOut = remoteSocket.getOutputStream();

        // The redirector writes remote data straight to the client stream, alongside this thread's
        // own writes of error and CONNECT replies.
        remoteRead = new SvnProxyRedirector(server, this, remoteIn, out);
        remoteRead.start();
    }

    /**
     * write request data;
     * 
     * @param destination:
     *            the OutputStream
     * @param string
     *            :data
     * @throws IOException:
     *             the IOException
     */
    private void write(OutputStream destination, String string) throws IOException {
        // ISO_8859_1 encodes each char as one byte, so string.length() equals the number of bytes
        // written. This matches readHeaderLine, which turns each byte into one char.
        destination.write(string.getBytes("ISO_8859_1"), 0, string.length());

    }

    /**
     * get statusCode
     * 
     * @return statusCode
     */
    public int getStatus() {
        return statusCode;
    }

}
