/*
 * Holds the single factory key under which the environment implementation is registered and looked
 * up; the holder is itself a factory singleton.
 */
package com.me.fdaaa.core.factory;

import com.me.dmj.core.factory.DmFactoryKey;
import com.me.dmj.core.factory.DmFactoryProvider;
import com.me.dmj.core.factory.DmSingletonIndicator;

public final class FdAaaFactoryKeys implements DmSingletonIndicator {
    private FdAaaFactoryKeys(){}
    public static FdAaaFactoryKeys getInstance() {
        return (FdAaaFactoryKeys) DmFactoryProvider.getSingletonInstance(FdAaaFactoryKeys.class);
    }
    /**
     * The key is named ENV_API. FdaaaRegAPI registers the environment class under it, and getFdEnv
     * resolves it.
     */
    public final DmFactoryKey<FdAaaEnvAPI> envApi = DmFactoryKey.newBuilder(FdAaaEnvAPI.class).setKeyName("ENV_API").build();
}
