// Stand-in of the host server's general utilities, reading the settings named in the README.
package com.me.dmj.core.util;

import com.adventnet.ds.query.Criteria;
import com.adventnet.iam.security.SecurityRequestWrapper;
import com.me.dmj.core.NatModel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public final class DmjUtil {
    private static final DmjUtil INSTANCE = new DmjUtil();

    private DmjUtil() {
    }

    public static DmjUtil getInstance() {
        return INSTANCE;
    }

    public SecurityRequestWrapper getSecurityRequestWrapper(HttpServletRequest request) {
        return request instanceof SecurityRequestWrapper ? (SecurityRequestWrapper) request : new SecurityRequestWrapper(request);
    }

    public static boolean isStringEmpty(String value) {
        return value == null || value.trim().isEmpty();
    }

    public static Criteria andCriteria(Criteria first, Criteria second) {
        return first == null ? second : second == null ? first : first.and(second);
    }

    public static void append(StringBuilder sb, Object key, Object value, boolean newLine, boolean separator) {
        sb.append(key).append('=').append(value).append(", ");
    }

    public static <E> List<E> concatLists(List<? extends E> first, List<? extends E> second) {
        List<E> list = new ArrayList<>(first);
        list.addAll(second);
        return list;
    }

    /** Logs always, or with onlyWhenEnabled only while the feature setting featureKey is "true". */
    public static void debugLog(String featureKey, Logger logger, Level level, String sourceClass, String sourceMethod, String msg, boolean onlyWhenEnabled, Object... params) {
        if (!onlyWhenEnabled || Boolean.getBoolean(featureKey)) {
            logger.logp(level, sourceClass, sourceMethod, msg, params);
        }
    }

    public static String formatDurationMS(long durationMs) {
        long seconds = TimeUnit.MILLISECONDS.toSeconds(durationMs);
        return seconds > 0 ? seconds + " s " + (durationMs % 1000) + " ms" : durationMs + " ms";
    }

    public static NatModel getNatModel() {
        return new NatModel(System.getProperty("fdaaa.nat.server", "localhost"), Integer.getInteger("fdaaa.nat.https.port", 8383));
    }

    public static String getServerHttpsUrl() {
        NatModel natModel = getNatModel();
        return "https://" + natModel.getServer() + ":" + natModel.getHttpsPort();
    }

    public static String getPrettyJSON(JSONObject json) {
        return json.toString(2);
    }

    public static void safeAddToJson(JSONObject json, String key, Object value) {
        if (value != null) {
            json.put(key, String.valueOf(value));
        }
    }

    /** Whether the file-download io collector of the test setup is to be loaded. */
    public static boolean isCsez() {
        return Boolean.getBoolean("fdaaa.csez");
    }
}
