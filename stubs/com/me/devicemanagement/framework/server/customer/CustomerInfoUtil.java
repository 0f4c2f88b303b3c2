// Stand-in of the host server's customer settings: MSP (several customers) is the setting
// fdaaa.msp; this on-premise server is never SAS.
package com.me.devicemanagement.framework.server.customer;

public final class CustomerInfoUtil {
    private static final CustomerInfoUtil INSTANCE = new CustomerInfoUtil();

    private CustomerInfoUtil() {
    }

    public static CustomerInfoUtil getInstance() {
        return INSTANCE;
    }

    public boolean isMSP() {
        return Boolean.getBoolean("fdaaa.msp");
    }

    public static boolean isSAS() {
        return false;
    }
}
