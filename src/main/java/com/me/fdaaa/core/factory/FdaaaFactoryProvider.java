/*
 * Static lookups that cast factory singletons to whatever type the caller expects, one by module
 * type key and one for the environment.
 */
package com.me.fdaaa.core.factory;

import com.me.dmj.core.factory.DmFactoryProvider;

public final class FdaaaFactoryProvider {
    private FdaaaFactoryProvider(){ }
    /**
     * Unchecked cast: a wrong expected type shows up as a ClassCastException at the caller.
     */
    public static <T extends FDAAAmoduleAPI> T getFDAAAmoduleImpl(FdAaaModuleType key) {
        return (T) DmFactoryProvider.getSingletonInstance(key.getKey());
    }
    public static <T extends FdAaaEnvAPI> T getFdEnv() {
        return (T) DmFactoryProvider.getSingletonInstance(FdAaaFactoryKeys.getInstance().envApi);
    }
}
