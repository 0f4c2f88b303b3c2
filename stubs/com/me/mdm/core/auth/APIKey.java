// Stand-in of the host server's device API key.
package com.me.mdm.core.auth;

public final class APIKey {
    private final String keyValue;

    APIKey(String keyValue) {
        this.keyValue = keyValue;
    }

    String getKeyValue() {
        return keyValue;
    }
}
