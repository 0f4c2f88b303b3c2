// Stand-in of the host server's asynchronous request: work to run on the pool of its model.
package com.me.dmj.core.asynch;

import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class AsyncExecReq<T> implements Runnable {
    private static final Logger LOGGER = Logger.getLogger(AsyncExecReq.class.getName());
    private final ThreadPoolExecutorModel tpeModel;
    private int loopCount;

    protected AsyncExecReq(ThreadPoolExecutorModel tpeModel) {
        this.tpeModel = tpeModel;
    }

    public ThreadPoolExecutorModel getTpeModel() {
        return tpeModel;
    }

    public abstract T processData() throws Exception;

    public Object isSetOrg() {
        return false;
    }

    public Object isSetSchema() {
        return false;
    }

    protected void incrementLoopLogCounter() {
        loopCount++;
    }

    @Override
    public void run() {
        try {
            processData();
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "asynchronous request on " + tpeModel + " failed", ex);
        } finally {
            LOGGER.log(Level.FINE, "{0} ran {1} loops", new Object[]{tpeModel, loopCount});
        }
    }
}
