package com.me.fdaaa.core.factory;

import com.me.dmj.core.factory.DmFactoryKey;

import java.util.regex.Pattern;

/**
 * The module of requests that no other module claims. Its patterns come from the environment, and
 * no implementation is registered for it.
 */
public enum FdaaaCoreModule implements FdAaaModuleType {
    GENERIC_MODULE;

    @Override
    public DmFactoryKey<?> getKey() {
        return null;
    }

    @Override
    public boolean isMigrationEnabled() {
        return false;
    }

    @Override
    public Pattern getAppServerPattern() {
        return FdaaaFactoryProvider.getFdEnv().getGenModulePattern(true);
    }

    @Override
    public Pattern getNonAppServerPattern() {
        return FdaaaFactoryProvider.getFdEnv().getGenModulePattern(false);
    }

    @Override
    public boolean doCustomCheck(String srwRequestUri) {
        return false;
    }
}
