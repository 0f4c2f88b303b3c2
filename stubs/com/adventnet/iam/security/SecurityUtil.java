// Stand-in of the host server's security utilities: the current request of the thread (the host
// filter sets it) and the normalized request URI.
package com.adventnet.iam.security;

import java.net.URI;
import java.net.URISyntaxException;

import javax.servlet.http.HttpServletRequest;

public final class SecurityUtil {
    private static final ThreadLocal<HttpServletRequest> CURRENT_REQUEST = new ThreadLocal<>();

    private SecurityUtil() {
    }

    public static HttpServletRequest getCurrentRequest() {
        return CURRENT_REQUEST.get();
    }

    public static void setCurrentRequest(HttpServletRequest request) {
        CURRENT_REQUEST.set(request);
    }

    /** The decoded request URI with "." and ".." segments resolved. */
    public static String getRequestURI(SecurityRequestWrapper request) throws URISyntaxException {
        String decodedPath = URI.create(request.getRequestURI()).getPath();
        return new URI(null, null, decodedPath, null).normalize().getPath();
    }
}
