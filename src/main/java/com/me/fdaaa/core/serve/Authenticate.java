/*
 * Second pipeline step. It sends initialized requests that are already authenticated straight to
 * Authorize. It groups the rest by their authentication grouping key so each group can be
 * authenticated together by the environment's batch processor. Completed requests are skipped;
 * requests that throw or have no grouping key are completed on the spot. Queue-add, start and
 * finish times are stored on each request through handlePutForProcType.
 */
package com.me.fdaaa.core.serve;

import com.me.dmj.core.asynch.ThreadPoolExecutorModel;
import com.me.dmj.core.factory.DmFactoryProvider;
import com.me.fdaaa.core.FDAAAutil;
import com.me.fdaaa.core.GroupingKey;
import com.me.fdaaa.core.asynch.AaaStep;
import com.me.fdaaa.core.asynch.AsyncStep;
import com.me.fdaaa.core.asynch.BatchProcessor;
import com.me.fdaaa.core.asynch.FdAaaTpeId;
import com.me.fdaaa.core.factory.FdaaaFactoryProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;

final class Authenticate<T extends AsyncContextAuthorizer, V extends GroupingKey> extends AaaStep<T> {
    private Authenticate(){ }
    @Override
    protected AsyncStep<T> getNext() {
        return Authorize.getInstance();
    }
    @Override
    protected ThreadPoolExecutorModel getTpeModel() {
        return FdAaaTpeId.getInstance().authenticate;
    }
    static Authenticate getInstance() {
        return (Authenticate) DmFactoryProvider.getSingletonInstance(Authenticate.class);
    }
    @Override
    protected String getStepName() {
        return "Authenticate";
    }
    /**
     * Always returns null, because forwarding happens inside the method. Example: a batch of A
     * (authenticated), B and C (both key k) and D (null key). A goes to Authorize, D is completed,
     * and {k: [B, C]} goes to a single batch processor.
     */
    @Override
    protected List<T> processBatchedRequests(List<T> initializedAsyncContexts) throws Exception {
        List<T> authenticatedRequests = new ArrayList<>();
        HashMap<V, LinkedBlockingQueue<T>> toBeAuthenticatedRequests = new HashMap();
        for (T asyncContextAuthorizer : initializedAsyncContexts) {
            try {
                this.handlePutForProcType(asyncContextAuthorizer, QUEUE_PROC_START);
                if (asyncContextAuthorizer.isCompleted()) {
                    continue;
                }
                if (!asyncContextAuthorizer.isAuthenticated()) {

                    V key = (V) asyncContextAuthorizer.getAuthenticationGroupingKey();
                    if (key == null) {
                        asyncContextAuthorizer.complete();
                        continue;
                    }

                    // A new queue is built on every lookup, but it is only kept when the key is
                    // not yet in the map, so each key ends up with one queue.
                    LinkedBlockingQueue<T> requests = toBeAuthenticatedRequests.getOrDefault(key, new LinkedBlockingQueue<>());
                    requests.add(asyncContextAuthorizer);
                    toBeAuthenticatedRequests.put(key, requests);
                    continue;
                }
                authenticatedRequests.add(asyncContextAuthorizer);
                // Only already-authenticated requests get their finish mark here; grouped requests
                // leave this loop without one.
                this.handlePutForProcType(asyncContextAuthorizer, QUEUE_PROC_END);
            } catch (Exception e) {
                FDAAAutil.LOGGER.log(Level.SEVERE, null, e);
                asyncContextAuthorizer.complete();
            }
        }
        if (!authenticatedRequests.isEmpty()) {
            // Authenticated requests are forwarded before the grouped ones go to the batch
            // processor.
            this.getNext().process(authenticatedRequests);
        }
        if (!toBeAuthenticatedRequests.isEmpty()) {
            BatchProcessor.Builder<T, T, V> builder = new BatchProcessor.Builder(this, toBeAuthenticatedRequests);
            BatchProcessor<T, T, V> batchProcessor = FdaaaFactoryProvider.getFdEnv().getAuthenticationBatchProcessor(builder);
            try {
                // When the processor reports it is up for dynamic switching, it is passed the
                // additional executors together with both step singletons.
                if (batchProcessor.isUpForDynamicSwitching()) {
                    dynamicSwitchProcess(batchProcessor, FDAAAutil.getInstance().getAdditionalTpes(), getInstance(), Authorize.getInstance());
                }
            } finally {
                // processData sits in finally, so grouped requests are still processed if the
                // switching call throws; that exception then propagates.
                batchProcessor.processData();
            }
        }
        return null;
    }
    /**
     * Logs each grouping key with its requests and their count. Authorize calls this for each
     * module's inner map.
     */
    void printToBeAuthenticatedRequests(HashMap<V, List<T>> toBeAuthenticatedRequests) {
        FDAAAutil.LOGGER.log(Level.INFO, "---printToBeAuthenticatedRequests start---");
        FDAAAutil.LOGGER.log(Level.INFO, "toBeAuthenticatedRequests key size : {0}", toBeAuthenticatedRequests.keySet().size());
        int i = 0;
        for (Iterator<Map.Entry<V, List<T>>> entries = toBeAuthenticatedRequests.entrySet().iterator(); entries.hasNext(); ) {
            Map.Entry<V, List<T>> entry = entries.next();
            V key = entry.getKey();
            List<T> values = entry.getValue();
            FDAAAutil.LOGGER.log(Level.INFO, "{0}: {1}<->{2} : {3}", new Object[]{++i, key, Arrays.toString(values.toArray()),values.size()});
        }
        FDAAAutil.LOGGER.log(Level.INFO, "---printToBeAuthenticatedRequests end---");
    }

    @Override
    protected void handlePutForProcType(T t, int procType) {
        // Any value other than the three step marks is ignored.
        if (procType == ADD_TO_QUEUE) {
            t.setAuthenQueueAddedAt();
        } else if (procType == QUEUE_PROC_START) {
            t.setAuthenticateStartedAt();
        } else if (procType == QUEUE_PROC_END) {
            t.setAuthenticateFinishedAt();
        }
    }
}
