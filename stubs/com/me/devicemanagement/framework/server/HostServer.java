// Stand-in of the host server's start: it loads the data file, registers the plug-in with the
// factory, initializes the unified authentication handler and serves FileServlet on loopback
// behind the host's unified filter.
package com.me.devicemanagement.framework.server;

import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.persistence.DataAccess;
import com.me.dmj.core.factory.DmFactoryProvider;
import com.me.fdaaa.core.FdAaaUnifiedAuthenticationHandler;
import com.me.fdaaa.core.serve.FileServlet;
import com.me.fdaaa.mdmop.FDAAAMdmopRegImpl;

import java.io.File;
import java.nio.file.Files;

import javax.servlet.Filter;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.apache.tomcat.util.descriptor.web.FilterDef;
import org.apache.tomcat.util.descriptor.web.FilterMap;

public final class HostServer {
    private HostServer() {
    }

    /** Starts the server on 127.0.0.1 and the port (0 for a free one); returns the port served. */
    public static int start(int port) throws Exception {
        DataAccess.load(new File(System.getProperty("fdaaa.data", "stubs/data.json")));
        DmFactoryProvider.register(new FDAAAMdmopRegImpl());
        FdAaaUnifiedAuthenticationHandler handler = new FdAaaUnifiedAuthenticationHandler();
        handler.init();

        Tomcat tomcat = new Tomcat();
        tomcat.setBaseDir(Files.createTempDirectory("fdaaa-tomcat").toString());
        tomcat.setPort(port);
        tomcat.getConnector().setProperty("address", "127.0.0.1");
        Context context = tomcat.addContext("", null);
        Filter unifiedFilter = (request, response, chain) -> {
            SecurityUtil.setCurrentRequest((HttpServletRequest) request);
            try {
                handler.authentication((HttpServletRequest) request, (HttpServletResponse) response);
                chain.doFilter(request, response);
            } finally {
                SecurityUtil.setCurrentRequest(null);
            }
        };
        FilterDef filterDef = new FilterDef();
        filterDef.setFilterName("unified");
        filterDef.setFilter(unifiedFilter);
        filterDef.setAsyncSupported("true");
        context.addFilterDef(filterDef);
        FilterMap filterMap = new FilterMap();
        filterMap.setFilterName("unified");
        filterMap.addURLPattern("/*");
        context.addFilterMap(filterMap);
        Tomcat.addServlet(context, "file", new FileServlet()).setAsyncSupported(true);
        context.addServletMappingDecoded("/mdm/*", "file");
        context.addServletMappingDecoded("/MDM/*", "file");
        tomcat.start();
        int localPort = tomcat.getConnector().getLocalPort();
        System.out.println("fdaaa host serving on http://127.0.0.1:" + localPort);
        return localPort;
    }

    public static void main(String[] args) throws Exception {
        start(Integer.getInteger("fdaaa.port", 9020));
        Thread.currentThread().join();
    }
}
