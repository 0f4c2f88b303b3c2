// Stand-in of the host server's contract of a handler asked by its unified filter.
package com.me.ems.framework.common.factory;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface UnifiedAuthenticationService {
    void init();

    boolean authentication(HttpServletRequest request, HttpServletResponse response);

    boolean authorization(HttpServletRequest request, HttpServletResponse response);
}
