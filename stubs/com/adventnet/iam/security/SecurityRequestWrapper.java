// Stand-in of the host server's security wrapper of a request.
package com.adventnet.iam.security;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

public class SecurityRequestWrapper extends HttpServletRequestWrapper {
    public SecurityRequestWrapper(HttpServletRequest request) {
        super(request);
    }
}
