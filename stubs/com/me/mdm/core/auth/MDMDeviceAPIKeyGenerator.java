// Stand-in of the host server's device API key handling: the key a device sent (encapiKey) and
// the replacement of the %authtoken% and %deviceudid% placeholders.
package com.me.mdm.core.auth;

import java.util.HashMap;

import org.apache.commons.lang3.StringEscapeUtils;

public final class MDMDeviceAPIKeyGenerator {
    private static final MDMDeviceAPIKeyGenerator INSTANCE = new MDMDeviceAPIKeyGenerator();

    private MDMDeviceAPIKeyGenerator() {
    }

    public static MDMDeviceAPIKeyGenerator getInstance() {
        return INSTANCE;
    }

    public APIKey getAPIKeyFromMap(HashMap<String, String> deviceParams) {
        String keyValue = deviceParams == null ? null : deviceParams.get("encapiKey");
        return keyValue == null ? null : new APIKey(keyValue);
    }

    /** With escapeXml the inserted values are XML-escaped; a missing key or udid inserts "". */
    public String replaceDeviceAPIKeyPlaceHolder(String text, APIKey key, boolean escapeXml, String udid) {
        String keyValue = key == null ? "" : key.getKeyValue();
        String udidValue = udid == null ? "" : udid;
        if (escapeXml) {
            keyValue = StringEscapeUtils.escapeXml10(keyValue);
            udidValue = StringEscapeUtils.escapeXml10(udidValue);
        }
        return text.replace("%authtoken%", keyValue).replace("%deviceudid%", udidValue);
    }
}
