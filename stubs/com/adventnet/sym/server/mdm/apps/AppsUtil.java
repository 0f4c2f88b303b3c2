// Stand-in of the host server's app utilities. Manifest regeneration belongs to the absent app
// management of the host, so it is only logged.
package com.adventnet.sym.server.mdm.apps;

import java.util.logging.Logger;

public final class AppsUtil {
    private static final AppsUtil INSTANCE = new AppsUtil();

    private AppsUtil() {
    }

    public static AppsUtil getInstance() {
        return INSTANCE;
    }

    public void regenerateManifestFile() {
        Logger.getLogger(AppsUtil.class.getName()).info("manifest regeneration requested");
    }
}
