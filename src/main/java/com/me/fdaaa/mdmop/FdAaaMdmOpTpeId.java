/*
 * Singleton, obtained through DmFactoryProvider, that holds the "sfd_cleanup" thread-pool model
 * for the fdaaa module. Its core threads may time out when idle.
 */
package com.me.fdaaa.mdmop;

import com.me.dmj.core.asynch.ThreadPoolExecutorModel;
import com.me.dmj.core.factory.DmFactoryProvider;
import com.me.dmj.core.factory.DmSingletonIndicator;

final class FdAaaMdmOpTpeId implements DmSingletonIndicator {
    private FdAaaMdmOpTpeId(){

    }
    static FdAaaMdmOpTpeId getInstance(){
        return (FdAaaMdmOpTpeId) DmFactoryProvider.getSingletonInstance(FdAaaMdmOpTpeId.class);
    }
    final ThreadPoolExecutorModel sfdCleanUp = ThreadPoolExecutorModel.newBuilder().setTpeName("sfd_cleanup").setTpeModuleName("fdaaa").setAllowCoreThreadTimeOut(true).build();
}
