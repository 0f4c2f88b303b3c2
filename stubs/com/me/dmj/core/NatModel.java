// Stand-in of the host server's NAT settings: the server name and https port that devices use.
package com.me.dmj.core;

public class NatModel {
    private final String server;
    private final int httpsPort;

    public NatModel(String server, int httpsPort) {
        this.server = server;
        this.httpsPort = httpsPort;
    }

    public String getServer() {
        return server;
    }

    public int getHttpsPort() {
        return httpsPort;
    }
}
