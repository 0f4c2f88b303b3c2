// Stand-in of the host server's app constants: app files live under the server home's
// agent-files folder, formerly under its webapps folder.
package com.me.mdm.server.apps.constants;

import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.io.File;

public final class AppMgmtConstants {
    public static final String APP_BASE_PATH = ApiFactoryProvider.getUtilAccessAPI().getServerHome() + File.separator + "agent-files";
    public static final String OLD_APP_BASE_PATH = ApiFactoryProvider.getUtilAccessAPI().getServerHome() + File.separator + "webapps";
    public static final String APP_FILE_DIRECTORY = File.separator + "mdm" + File.separator + "apprepository";

    private AppMgmtConstants() {
    }
}
