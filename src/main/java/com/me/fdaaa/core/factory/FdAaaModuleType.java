package com.me.fdaaa.core.factory;

import com.me.dmj.core.factory.DmFactoryKey;

import java.util.regex.Pattern;

/**
 * A kind of downloadable file: the factory key of its implementation and the patterns of its
 * request uris.
 */
public interface FdAaaModuleType {

    DmFactoryKey<?> getKey();

    boolean isMigrationEnabled();

    /**
     * Uris of files served by the application server itself.
     */
    Pattern getAppServerPattern();

    /**
     * Uris of files handed to the web server.
     */
    Pattern getNonAppServerPattern();

    /**
     * Fallback match for uris that neither pattern matches.
     */
    boolean doCustomCheck(String srwRequestUri);
}
