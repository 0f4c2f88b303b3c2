// Stand-in of the host server's MDM feature parameters: the settings FDAAA_UTIL_LOG and
// FDAAA_DEBUG_LOGGING, where set.
package com.me.mdm.server.util;

import java.util.HashMap;

public final class MDMFeatureParamsHandler {
    private static final MDMFeatureParamsHandler INSTANCE = new MDMFeatureParamsHandler();

    private MDMFeatureParamsHandler() {
    }

    public static MDMFeatureParamsHandler getInstance() {
        return INSTANCE;
    }

    public static HashMap<String, String> getMDMFeatureParametersFromCache() {
        HashMap<String, String> params = new HashMap<>();
        for (String name : new String[]{"FDAAA_UTIL_LOG", "FDAAA_DEBUG_LOGGING"}) {
            if (System.getProperty(name) != null) {
                params.put(name, System.getProperty(name));
            }
        }
        return params;
    }
}
