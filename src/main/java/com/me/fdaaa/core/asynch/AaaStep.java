/*
 * Base for steps whose items are AsyncContextAuthorizer instances: when a regular batch fails, it
 * closes the whole batch through FDAAAutil and only logs a failure of that close, and its runs do
 * not set org details.
 */
package com.me.fdaaa.core.asynch;

import com.me.dmj.core.factory.DmSingletonIndicator;
import com.me.fdaaa.core.FDAAAutil;
import com.me.fdaaa.core.serve.AsyncContextAuthorizer;

import java.util.List;
import java.util.logging.Level;

public abstract class AaaStep<T extends AsyncContextAuthorizer> extends AsyncStep<T> implements DmSingletonIndicator {
    
    protected AaaStep() {
    }
    
    @Override
    protected void handleExceptionInListProcessing(List<T> asyncContextsBatch){
        try {
            FDAAAutil.close(asyncContextsBatch);
        } catch (Exception ex1) {
            FDAAAutil.LOGGER.log(Level.SEVERE, null, ex1);
        }
    }
    
    @Override
    protected boolean isSetOrgDetails() {
        return false;
    }
}
