/*
 * Final pipeline step. It groups requests first by module and then by each request's authorization
 * grouping key. It then asks each module's implementation for a batch processor to authorize that
 * module's groups. Completed requests are skipped. Requests with no module, in the generic module,
 * with no key, or that throw while being grouped are completed at once. getNext returns null, and
 * handleBatchProcessed closes the processed requests after the base handling.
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
import com.me.fdaaa.core.factory.FdAaaModuleType;
import com.me.fdaaa.core.factory.FdaaaCoreModule;
import com.me.fdaaa.core.factory.FdaaaFactoryProvider;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;

final class Authorize<T extends AsyncContextAuthorizer, V extends GroupingKey> extends AaaStep<T> {
    private Authorize(){ }
    @Override
    protected AsyncStep<T> getNext() {
        return null;
    }
    @Override
    protected ThreadPoolExecutorModel getTpeModel() {
        return FdAaaTpeId.getInstance().authorize;
    }

    static Authorize getInstance() {
        return (Authorize) DmFactoryProvider.getSingletonInstance(Authorize.class);
    }
    @Override
    protected String getStepName() {
        return "Authorize";
    }
    @Override
    protected List<T> processBatchedRequests(List<T> asyncContextsBatch) throws Exception {
        // Two-level map: module, then grouping key, then queue. Example: module M with keys k1, k1
        // and k2, and module N with k1, gives M {k1: 2, k2: 1} and N {k1: 1}, so two processors
        // are built.
        HashMap<FdAaaModuleType, HashMap<V, LinkedBlockingQueue<T>>> authRequests = new HashMap<>();

        for (T t : asyncContextsBatch) {
            this.handlePutForProcType(t, QUEUE_PROC_START);
            if (t == null) {
                continue;
            } else if (t.isCompleted()) {
                continue;
            }
            try {
                FdAaaModuleType module = t.getModule();
                // Requests with no module or in GENERIC_MODULE are completed here without any
                // authorization.
                if (module == null || module.equals(FdaaaCoreModule.GENERIC_MODULE)) {
                    t.complete();
                    continue;
                }
                V key = (V) t.getAuthorizationGroupingKey();
                if (key == null) {
                    t.complete();
                    continue;
                }

                HashMap<V, LinkedBlockingQueue<T>> value = authRequests.getOrDefault(module, new HashMap<>());
                LinkedBlockingQueue<T> innerValue = value.getOrDefault(key, new LinkedBlockingQueue<>());
                innerValue.add(t);
                value.put(key, innerValue);
                authRequests.put(module, value);


            } catch (Exception e) {
                FDAAAutil.LOGGER.log(Level.SEVERE, null, e);
                t.complete();
            }
        }


        if (!authRequests.isEmpty()) {
            for (FdAaaModuleType module : authRequests.keySet()) {
                BatchProcessor<T, T, V> batchProcessor = null;
                try {
                    HashMap<V, LinkedBlockingQueue<T>> moduleRequests = authRequests.get(module);
                    BatchProcessor.Builder<T, T, V> builder = new BatchProcessor.Builder(this, moduleRequests);
                    // The module may return null; that module's requests are then neither switched
                    // nor processed here.
                    batchProcessor = FdaaaFactoryProvider.getFDAAAmoduleImpl(module).doGroupAuthorization(builder);
                    if (batchProcessor != null) {
                        if (batchProcessor.isUpForDynamicSwitching()) {
                            dynamicSwitchProcess(batchProcessor, FDAAAutil.getInstance().getAdditionalTpes(), Authenticate.getInstance(), Authorize.getInstance());
                        }
                    }
                } finally {
                    // Errors from processData are logged and swallowed, so the loop goes on to the
                    // other modules. An error thrown before it, while building or switching, still
                    // propagates after this finally and ends the loop.
                    try {
                        if (batchProcessor != null) {
                            batchProcessor.processData();
                        }
                    } catch (Exception e) {
                        FDAAAutil.LOGGER.log(Level.SEVERE, null, e);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Prints each module, then reuses Authenticate's printer for that module's key map.
     */
    private void printToBeAuthorizedRequests(HashMap<FdAaaModuleType, HashMap<V, List<T>>> authRequests) {
        FDAAAutil.LOGGER.log(Level.INFO, "---printToBeAuthenticatedRequests start---");
        FDAAAutil.LOGGER.log(Level.INFO, "toBeAuthenticatedRequests modules : {0}", authRequests.keySet().size());
        int i = 0;
        for (Iterator<Map.Entry<FdAaaModuleType, HashMap<V, List<T>>>> entries = authRequests.entrySet().iterator(); entries.hasNext(); ) {
            Map.Entry<FdAaaModuleType, HashMap<V, List<T>>> entry = entries.next();
            FdAaaModuleType module = entry.getKey();
            FDAAAutil.LOGGER.log(Level.INFO, "---{0}: {1} starts---", new Object[]{++i, module});
            HashMap<V, List<T>> values = entry.getValue();
            Authenticate.getInstance().printToBeAuthenticatedRequests(values);
            FDAAAutil.LOGGER.log(Level.INFO, "---{0}: {1} ends---", new Object[]{i, module});
        }
        FDAAAutil.LOGGER.log(Level.INFO, "---printToBeAuthenticatedRequests end---");
    }

    @Override
    public void handleBatchProcessed(List<T> processedRequests) throws Exception {
        // Base handling runs first, then the same list goes to FDAAAutil.close. Of the three
        // steps, only this one makes that call.
        super.handleBatchProcessed(processedRequests);
        FDAAAutil.close(processedRequests);
    }

    @Override
    protected void handlePutForProcType(T t, int procType) {
        if (procType == ADD_TO_QUEUE) {
            t.setAuthorizeQueueAddedAt();
        } else if (procType == QUEUE_PROC_START) {
            t.setAuthorizeStartedAt();
        } else if (procType == QUEUE_PROC_END) {
            t.setAuthorizeFinishedAt();
        }
    }
}
