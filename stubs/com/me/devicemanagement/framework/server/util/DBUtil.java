// Stand-in of the host server's database utilities; the database name is a setting.
package com.me.devicemanagement.framework.server.util;

public final class DBUtil {
    private DBUtil() {
    }

    public static String getActiveDBName() {
        return System.getProperty("fdaaa.db", "postgres");
    }
}
