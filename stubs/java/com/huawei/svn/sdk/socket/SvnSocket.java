/*
 * Stand-in for the SDK's gateway socket. The real SvnSocket tunnels every connection through the
 * secure gateway and resolves names there; this one connects directly and resolves names with
 * the system's resolver.
 */
package com.huawei.svn.sdk.socket;

import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

public class SvnSocket extends Socket {

    public SvnSocket() {
        super();
    }

    public static InetAddress getHostbyName(String host) throws UnknownHostException {
        return InetAddress.getByName(host);
    }
}
