/*
 * Base registration with the shared factory. A subclass names its environment class, and this
 * class pairs it with the ENV_API key. It also lists the singleton classes the pipeline steps and
 * helpers need.
 */
package com.me.fdaaa.core.factory;

import com.me.dmj.core.factory.DmFactoryKey;
import com.me.dmj.core.factory.DmFactoryRegApi;
import com.me.dmj.core.factory.DmFactoryRegIdentifier;
import com.me.dmj.core.factory.DmSingletonIndicator;
import com.me.fdaaa.core.FDAAAutil;
import com.me.fdaaa.core.asynch.FdAaaTpeId;
import com.me.fdaaa.core.serve.Initialize;

import java.util.AbstractMap;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public abstract class FdaaaRegAPI implements DmFactoryRegApi {
    protected abstract Class<? extends FdAaaEnvAPI> getEnv();
    /**
     * The annotation marks this entry for registration. The raw SimpleEntry lets the key and class
     * pair through without generic checks.
     */
    @DmFactoryRegIdentifier
    public Map.Entry<DmFactoryKey<FdAaaEnvAPI>, Class<? extends FdAaaEnvAPI>> getFdaaEnvAPi() {
        return new AbstractMap.SimpleEntry(FdAaaFactoryKeys.getInstance().envApi, this.getEnv());
    }

    @Override
    public List<String> getSingletonClassesStr() {
        // Authenticate and Authorize are package-private in another package, so they are named by
        // string instead of by class literal.
        return Arrays.asList("com.me.fdaaa.core.serve.Authenticate", "com.me.fdaaa.core.serve.Authorize");
    }

    @Override
    public List<Class<? extends DmSingletonIndicator>> getSingletonClasses() {
        return Arrays.asList(FdAaaTpeId.class, FDAAAutil.class, Initialize.class,FdAaaFactoryKeys.class);
    }
}
