// Stand-in of the host server's certificate settings: the web server in front of the server.
package com.me.devicemanagement.framework.server.certificate;

public final class SSLCertificateUtil {
    public static String webServerName = System.getProperty("fdaaa.webserver", "nginx");

    private SSLCertificateUtil() {
    }
}
