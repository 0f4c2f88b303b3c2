// Stand-in of the host server's date utilities.
package com.me.devicemanagement.framework.server.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class DateTimeUtil {
    private DateTimeUtil() {
    }

    public static String longdateToString(long time) {
        return new SimpleDateFormat("MMM d, yyyy hh:mm:ss a").format(new Date(time));
    }
}
