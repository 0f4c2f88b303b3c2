// Stand-in of the host server's device request servlet: the parameters a device sent.
package com.me.mdm.agent.servlets;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

public final class DeviceRequestServlet {
    private DeviceRequestServlet() {
    }

    public static HashMap<String, String> getDeviceParameterValueMap(HttpServletRequest request) {
        HashMap<String, String> params = new HashMap<>();
        request.getParameterMap().forEach((name, values) -> params.put(name, values[0]));
        return params;
    }
}
