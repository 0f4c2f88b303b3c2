/*
 * Holds the module's thread-pool models as a singleton obtained through DmFactoryProvider, since
 * the constructor is private. Each instance builds four models: init at rank 1 with core threads
 * kept alive, helpers and authenticate at rank 2, and authorize at rank 3. Helpers, authenticate
 * and authorize use max partition 3.
 */
package com.me.fdaaa.core.asynch;

import com.me.dmj.core.asynch.ThreadPoolExecutorModel;
import com.me.dmj.core.factory.DmFactoryProvider;
import com.me.dmj.core.factory.DmSingletonIndicator;
import com.me.fdaaa.core.factory.FdaaaFactoryProvider;

public class FdAaaTpeId implements DmSingletonIndicator {
    private FdAaaTpeId(){}
    public static FdAaaTpeId getInstance(){
        return (FdAaaTpeId) DmFactoryProvider.getSingletonInstance(FdAaaTpeId.class);
    }

    public final ThreadPoolExecutorModel init = ThreadPoolExecutorModel.newBuilder().setTpeName("init").setModuleRank(1).setTpeModuleName("fdaaa").setAllowCoreThreadTimeOut(false).build();

    public final ThreadPoolExecutorModel helpers = ThreadPoolExecutorModel.newBuilder().setModuleRank(2).setMaxPartition(3).setTpeName("helpers").setTpeModuleName("fdaaa").build();

    public final ThreadPoolExecutorModel authorize = ThreadPoolExecutorModel.newBuilder().setModuleRank(3).setMaxPartition(3).setTpeName("authorize").setTpeModuleName("fdaaa").build();

    public final ThreadPoolExecutorModel authenticate = ThreadPoolExecutorModel.newBuilder().setModuleRank(2).setMaxPartition(3).setTpeModuleName("fdaaa").setTpeName("authenticate").build();

    private final ThreadPoolExecutorModel[] validExecs = new ThreadPoolExecutorModel[3];

    /**
     * Copies the first three environment models on the first call that finds slot 0 empty, under
     * the instance lock, and returns the internal array itself, so all callers share it.
     */
    public synchronized ThreadPoolExecutorModel[] getValidExecs(){
        if(validExecs[0]==null){
            ThreadPoolExecutorModel[] validExecs = FdaaaFactoryProvider.getFdEnv().getExecutorModels();
            this.validExecs[0] = validExecs[0];
            this.validExecs[1] = validExecs[1];
            this.validExecs[2] = validExecs[2];
        }
        return validExecs;
    }
}
