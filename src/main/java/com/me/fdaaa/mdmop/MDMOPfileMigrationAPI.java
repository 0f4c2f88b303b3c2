package com.me.fdaaa.mdmop;

import com.me.fdaaa.core.GroupingKey;
import com.me.fdaaa.op.factory.OPfileMigrationAPI;

/**
 * File migration API for MDM, run on the MDM thread pool.
 */
public interface MDMOPfileMigrationAPI<T extends MDMOpAsyncContextAuthorizer, W extends GroupingKey> extends OPfileMigrationAPI<T, W> {
    /**
     * The pool is chosen by name, so renaming it means changing this literal.
     */
    @Override
    default String getThreadPool(){
        return "mdmPool";
    }
}
