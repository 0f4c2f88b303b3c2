// Stand-in of the host server's MDM utilities.
package com.adventnet.sym.server.mdm.util;

import com.me.dmj.core.util.DmjUtil;

public final class MDMUtil {
    private MDMUtil() {
    }

    public static boolean isStringEmpty(String value) {
        return DmjUtil.isStringEmpty(value);
    }
}
