/*
 * Starts one HostServer, shared by all test classes, on a temporary copy of stubs/home and sends
 * real HTTP GETs to it over loopback. The static block must finish, creating HOME and setting
 * fdaaa.home, before start runs, which holds because start is a member of this class.
 */
package com.me.fdaaa;

import com.me.devicemanagement.framework.server.HostServer;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Starts the host once per test run, with its server home in a copy of stubs/home, and sends
 * real requests to it.
 */
public final class TestHost {

    /**
     * accelRedirect is null when the response has no X-Accel-Redirect header.
     */
    public record Response(int status, String accelRedirect, String body) {
    }

    public static final Path HOME;
    /**
     * -1 means the server has not been started.
     */
    private static int port = -1;

    static {
        // A static initializer cannot throw a checked IOException, so it is wrapped.
        try {
            HOME = Files.createTempDirectory("fdaaa-home");
            ApiFactoryProvider.getFileAccessAPI().copyDirectory("stubs/home", HOME.toString());
        } catch (IOException ex) {
            throw new ExceptionInInitializerError(ex);
        }
        System.setProperty("fdaaa.home", HOME.toString());
        // Lets HttpURLConnection send a caller-set Host header, which FileDownloadTest uses to
        // choose the key handler.
        System.setProperty("sun.net.http.allowRestrictedHeaders", "true");
        Logger.getLogger("").setLevel(Level.WARNING);
    }

    private TestHost() {
    }

    /**
     * Synchronized so concurrent gets start the host only once; the port that start(0) returns is
     * kept for all later requests.
     */
    public static synchronized void start() throws Exception {
        if (port < 0) {
            port = HostServer.start(0);
        }
    }

    /**
     * GET of the path; headers come as name, value pairs.
     */
    public static Response get(String path, String... headers) throws Exception {
        start();
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
        // A request the host never answers fails after 40 s instead of hanging the test.
        connection.setReadTimeout(40000);
        for (int i = 0; i < headers.length; i += 2) {
            connection.setRequestProperty(headers[i], headers[i + 1]);
        }
        int status = connection.getResponseCode();
        // Bodies of statuses of 400 and above come from the error stream, which may be null and
        // then gives an empty body.
        try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            // ISO-8859-1 maps each byte to one char, so binary bodies can be compared byte for
            // byte.
            String body = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
            return new Response(status, connection.getHeaderField("X-Accel-Redirect"), body);
        }
    }
}
