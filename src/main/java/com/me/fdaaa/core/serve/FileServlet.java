/*
 * Servlet entry point: each GET is passed to the registered environment's dispatch with the
 * current time. The request is not passed on, because dispatch fetches it itself.
 */
package com.me.fdaaa.core.serve;

import com.me.fdaaa.core.factory.FdaaaFactoryProvider;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FileServlet extends HttpServlet {

    public static void handleGet(HttpServletResponse resp) {
        FdaaaFactoryProvider.getFdEnv().dispatch(resp, System.currentTimeMillis());
    }

    @Override
    public void doGet(HttpServletRequest req, HttpServletResponse resp) {
        handleGet(resp);
    }
}
