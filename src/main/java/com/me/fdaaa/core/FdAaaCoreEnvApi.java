/*
 * Base for environment APIs that holds the set of module types, starting with the generic module,
 * and serves it either as the set or as an array.
 */
package com.me.fdaaa.core;

import com.me.fdaaa.core.factory.FdAaaEnvAPI;
import com.me.fdaaa.core.factory.FdAaaModuleType;
import com.me.fdaaa.core.factory.FdaaaCoreModule;
import com.me.fdaaa.core.serve.AsyncContextAuthorizer;

import java.util.HashSet;
import java.util.Set;

public abstract class FdAaaCoreEnvApi<T extends AsyncContextAuthorizer, U extends AsyncContextAuthorizer, V extends GroupingKey> implements FdAaaEnvAPI<T, U, V> {

    private FdAaaModuleType[] modulesAr = null;
    private final Set<FdAaaModuleType> modules = new HashSet<FdAaaModuleType>() {
        {
            add(FdaaaCoreModule.GENERIC_MODULE);
        }
    };

    @Override
    public FdAaaModuleType[] getModules(boolean forUnifiedFilter) {
        // The array is built on the first call and then kept, so modules added to the set later
        // are missing from it; forUnifiedFilter has no effect here.
        if (modulesAr == null) {
            modulesAr = this.modules.toArray(new FdAaaModuleType[0]);
        }
        return modulesAr;
    }

    @Override
    public Set<FdAaaModuleType> getModulesList() {
        // Returns the live set, so a caller can add modules to it.
        return this.modules;
    }

}
