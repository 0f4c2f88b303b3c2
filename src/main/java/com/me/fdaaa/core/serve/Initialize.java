/*
 * First pipeline step. It initializes each incoming request and sends those that come back already
 * authenticated straight to Authorize. It returns the rest; getNext names Authenticate as the
 * following step. The pipeline's thread pools are woken at the start of every batch. Completed
 * requests are skipped, a failed initialization completes the request, and a null result from
 * initialize drops it from both lists.
 */
package com.me.fdaaa.core.serve;

import com.me.dmj.core.asynch.ExecutionService;
import com.me.dmj.core.asynch.ThreadPoolExecutorModel;
import com.me.dmj.core.factory.DmFactoryProvider;
import com.me.fdaaa.core.FDAAAutil;
import com.me.fdaaa.core.asynch.AaaStep;
import com.me.fdaaa.core.asynch.AsyncStep;
import com.me.fdaaa.core.asynch.FdAaaTpeId;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

public final class Initialize<T extends AsyncContextAuthorizer> extends AaaStep<T> {
    private Initialize() {
    }

    @Override
    protected AsyncStep<T> getNext() {
        return Authenticate.getInstance();
    }

    @Override
    protected ThreadPoolExecutorModel getTpeModel() {
        return FdAaaTpeId.getInstance().init;
    }

    public static Initialize getInstance() {
        return (Initialize) DmFactoryProvider.getSingletonInstance(Initialize.class);
    }

    @Override
    protected String getStepName() {
        return "Initialize";
    }

    @Override
    protected List<T> processBatchedRequests(List<T> asyncContextsBatch) {
        // Runs once per batch, before any request is handled, on the executors that FdAaaTpeId
        // reports as valid.
        ExecutionService.wakeUpThreadPoolsWithCoreTimeOutAllowed(FdAaaTpeId.getInstance().getValidExecs());
        List<T> initializedAsyncContexts = new ArrayList<>();
        List<T> authenticatedRequests = new ArrayList<>();
        for (T asyncContextAuthorizer : asyncContextsBatch) {
            try {
                this.handlePutForProcType(asyncContextAuthorizer, QUEUE_PROC_START);
                if (asyncContextAuthorizer.isCompleted()) {
                    continue;
                }
                // initialize may return another object or null. Only the returned object is kept,
                // and a null drops the request from this batch without completing it here.
                T initializedAsyncContextAuthorizer = (T) asyncContextAuthorizer.initialize();
                if (initializedAsyncContextAuthorizer != null) {
                    if (initializedAsyncContextAuthorizer.isAuthenticated()) {
                        authenticatedRequests.add(initializedAsyncContextAuthorizer);
                        continue;
                    }
                    initializedAsyncContexts.add(initializedAsyncContextAuthorizer);
                }
            } catch (Exception e) {
                FDAAAutil.LOGGER.log(Level.SEVERE, MessageFormat.format("failed to initialize:{0}", asyncContextAuthorizer), e);
                asyncContextAuthorizer.complete();
            } finally {
                // The finish mark is set in finally, so completed, failed and null-result requests
                // get it too.
                this.handlePutForProcType(asyncContextAuthorizer, QUEUE_PROC_END);
            }
        }
        if (!authenticatedRequests.isEmpty()) {
            try {

                for (T t : authenticatedRequests) {
                    t.setAuthenQueueAddedAt();
                    t.setAuthenticateStartedAt();
                    t.setAuthenticateFinishedAt();
                }
                // already authenticated requests skip the Authenticate step,
                // so its timestamps are set here

                Authorize.getInstance().process(authenticatedRequests);
            } catch (Exception e) {
                FDAAAutil.LOGGER.log(Level.SEVERE, MessageFormat.format("failed to send for authorization:{0}", authenticatedRequests), e);
                // If Authorize.process throws, the whole authenticated list goes to the base
                // step's exception handling.
                this.handleExceptionInListProcessing(authenticatedRequests);
            }
        }
        // Returns only initialized requests that are not yet authenticated. Example: of A (already
        // authenticated), B (initialized) and C (initialize returned null), only B is returned,
        // and A has already gone to Authorize.
        return initializedAsyncContexts;
    }

    @Override
    protected void handlePutForProcType(T t, int procType) {
        if (procType == ADD_TO_QUEUE) {
            t.setInitQueueAddedAt();
        } else if (procType == QUEUE_PROC_START) {
            t.setInitializeStartedAt();
        } else if (procType == QUEUE_PROC_END) {
            t.setInitializeFinishedAt();
        }
    }
}
