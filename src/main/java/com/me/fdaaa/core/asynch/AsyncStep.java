/*
 * Runs one stage of a pipeline: process() queues items and schedules a run on the step's
 * thread-pool model, and that run drains the queue in batches of up to 2000. Each batch is split
 * into BatchProcessor items, run one by one, and regular items, handed as a list to
 * processBatchedRequests. The result of processBatchedRequests is forwarded to the step returned
 * by getNext(). Each group runs with its own FdAaaContext in FdAaaThreadLocal, which the start and
 * end log entries read and which is cleared afterwards. dynamicSwitchProcess spreads a
 * BatchProcessor over extra thread-pool models and queues it on other steps.
 */
package com.me.fdaaa.core.asynch;

import com.me.dmj.core.asynch.AsyncExecReq;
import com.me.dmj.core.asynch.ExecutionService;
import com.me.dmj.core.asynch.ThreadPoolExecutorModel;
import com.me.dmj.core.serialize.JsonType;
import com.me.dmj.core.util.DmjUtil;
import com.me.fdaaa.core.FDAAAutil;
import com.me.fdaaa.core.FdAaaContext;
import com.me.fdaaa.core.FdAaaThreadLocal;
import com.me.fdaaa.core.factory.FdaaaFactoryProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AsyncStep<T extends JsonType> {

    private final String logId = "----"+getStepName()+"----";
    /**
     * Serves both as the queue capacity and as the most items one drain moves, so one pass handles
     * at most 2000 items.
     */
    private static final int BATCH_SIZE = 2000;
    /**
     * Bounded at BATCH_SIZE, so put() blocks the caller while 2000 items are waiting, after it
     * has scheduled a run that drains them.
     */
    private final LinkedBlockingQueue<T> asyncContexts = new LinkedBlockingQueue<>(BATCH_SIZE);

    /**
     * Codes passed to handlePutForProcType to tell the subclass which stage an item reached; put()
     * sends ADD_TO_QUEUE and handleBatchProcessed sends QUEUE_PROC_END.
     */
    protected static final int ADD_TO_QUEUE = 1;
    protected static final int QUEUE_PROC_START = 2;
    protected static final int QUEUE_PROC_END = 3;

    protected AsyncStep() {
    }

    /**
     * Moves up to BATCH_SIZE items into the caller's list, logging both sizes before and after; if
     * items are still waiting (2500 queued leaves 500), it schedules another run. A null source
     * does nothing.
     */
    protected final void drainTo(LinkedBlockingQueue<T> drainFrom, List<T> drainTo) throws Exception {
        if (drainFrom != null) {
            FDAAAutil.LOGGER.log(Level.INFO, "from Batch Size : {0}, to Batch Size : {1}", new Object[]{drainFrom.size(), drainTo.size()});
            drainFrom.drainTo(drainTo, BATCH_SIZE);
            FDAAAutil.LOGGER.log(Level.INFO, "from Batch Size : {0}, to Batch Size : {1}", new Object[]{drainFrom.size(), drainTo.size()});
            if (drainFrom.peek() != null) {
                processRequests();
            }
        }
    }

    protected abstract AsyncStep<T> getNext();

    protected abstract ThreadPoolExecutorModel getTpeModel();

    // keeps draining the queue in batches until a pass finds nothing to process
    protected AsyncExecReq<T> getAer(ThreadPoolExecutorModel tpeModel) {
        // The request's processData owns the draining loop, while isSetOrg and isSetSchema forward
        // the subclass hooks isSetOrgDetails and isSetSchemaDetails.
        return new AsyncExecReq<T>(tpeModel) {

            @Override
            public T processData() throws Exception {
                boolean loop = true;
                // One list is reused across passes and cleared at the top of each, so a pass never
                // sees items from the previous one.
                List<T> asyncContextsBatch = new ArrayList<>(BATCH_SIZE);
                while (loop) {
                    incrementLoopLogCounter();

                    // Reset each pass; either group being non-empty sets it again, so the loop
                    // ends after the first pass that drained nothing.
                    loop = false;
                    asyncContextsBatch.clear();
                    drainTo(asyncContexts, asyncContextsBatch);
                    List<T> regularTasks = new ArrayList<>();
                    List<T> dynamicSwitchTasks = new ArrayList<>();
                    for (T t : asyncContextsBatch) {
                        // Nulls are dropped; BatchProcessor items go to their own group, and
                        // everything else is processed together as one regular batch.
                        if (t != null) {
                            if (t instanceof BatchProcessor) {
                                dynamicSwitchTasks.add(t);
                            } else {
                                regularTasks.add(t);
                            }
                        }
                    }
                    if (!dynamicSwitchTasks.isEmpty()) {
                        loop = true;
                        try {
                            // A fresh context per group, so the ops summary in the end log entry
                            // covers only that group; the finally clears it even on failure.
                            FdAaaThreadLocal.set(new FdAaaContext());
                            log(null, null, dynamicSwitchTasks);
                            Long batchProcessStartedAt = System.currentTimeMillis();
                            for (T t : dynamicSwitchTasks) {
                                if (t instanceof BatchProcessor) {
                                    // Rendered once before processing, so both log lines show the
                                    // item as it was when processing began.
                                    String toStr = DmjUtil.getPrettyJSON(t.toJson());
                                    FDAAAutil.LOGGER.log(Level.INFO, "doing a dynamic switch processing from a regular workflow : {0}", toStr);
                                    ((BatchProcessor) t).processData();
                                    FDAAAutil.LOGGER.log(Level.INFO, "done a dynamic switch processing from a regular workflow : {0}", toStr);
                                }
                            }
                            Long batchProcessingEndedAt = System.currentTimeMillis();
                            log(batchProcessStartedAt, batchProcessingEndedAt, dynamicSwitchTasks);
                        } catch (Exception ex) {
                            // An exception from one BatchProcessor skips the rest of this group;
                            // those items are only logged, not passed to
                            // handleExceptionInListProcessing, and the loop still runs another
                            // pass.
                            FDAAAutil.LOGGER.log(Level.SEVERE, null, ex);
                        } finally {
                            try {
                                dynamicSwitchTasks.clear();
                            } catch (Exception ex) {
                                FDAAAutil.LOGGER.log(Level.SEVERE, null, ex);
                            }
                            FdAaaThreadLocal.clear();
                        }
                    }
                    if (!regularTasks.isEmpty()) {
                        loop = true;
                        try {
                            FdAaaThreadLocal.set(new FdAaaContext());
                            log(null, null, regularTasks);
                            Long batchProcessStartedAt = System.currentTimeMillis();
                            FDAAAutil.LOGGER.log(Level.INFO, "doing a regular task");
                            // The subclass returns the items to forward; a null or empty result
                            // stops the chain here.
                            List<T> processedRequests = processBatchedRequests(regularTasks);
                            FDAAAutil.LOGGER.log(Level.INFO, "regular task done");
                            Long batchProcessingEndedAt = System.currentTimeMillis();
                            log(batchProcessStartedAt, batchProcessingEndedAt, regularTasks);
                            if (getNext() != null && processedRequests != null && !processedRequests.isEmpty()) {
                                getNext().process(processedRequests);
                            }
                        } catch (Exception ex) {
                            // Also reached when the next step's process() throws, so the regular
                            // batch goes to handleExceptionInListProcessing even after
                            // processBatchedRequests succeeded.
                            FDAAAutil.LOGGER.log(Level.SEVERE, null, ex);
                            handleExceptionInListProcessing(regularTasks);
                        } finally {
                            try {
                                regularTasks.clear();
                            } catch (Exception ex) {
                                FDAAAutil.LOGGER.log(Level.SEVERE, null, ex);
                            }
                            FdAaaThreadLocal.clear();
                        }
                    }
                }
                // Always null, because results travel through getNext() and not through the
                // request's return value.
                return null;
            }

            @Override
            public Boolean isSetOrg() {
                return isSetOrgDetails();
            }

            @Override
            public Boolean isSetSchema() {
                return isSetSchemaDetails();
            }

            public boolean isRunInUndefinedSpace() {
                return true;
            }
        };
    }

    protected abstract void handleExceptionInListProcessing(List<T> asyncContextsBatch);

    /**
     * A null start time means the "start" entry. Otherwise the "end" entry, which reads ops from
     * the thread-local context, so it must run before FdAaaThreadLocal.clear().
     */
    private void log(Long batchProcessingStartedAt, Long batchProcessingEndedAt, List<T> asyncContextsBatch) throws JSONException {
        boolean batchCompleteLogSet = false;
        FDAAAutil.LOGGER.log(Level.INFO, logId);
        JSONObject logMsg = new JSONObject();
        int size = 0;
        // A null or empty batch still logs, with size 0 and no requests array.
        if (asyncContextsBatch != null && !asyncContextsBatch.isEmpty()) {
            size = asyncContextsBatch.size();
            JSONArray jsArray = new JSONArray();
            for (T asyncContextAuthorizer : asyncContextsBatch) {
                jsArray.put(asyncContextAuthorizer.toJson());
            }
            logMsg.put("requests", jsArray);
        }

        logMsg.put("size", size);
        // Only more than one item counts as multiple, so sizes 0 and 1 both log single.
        logMsg.put("batch", (size > 1) ? "multiple" : "single");
        logMsg.put("step", getStepName() + " " + ((batchProcessingStartedAt == null) ? "start" : "end"));

        if (batchProcessingStartedAt != null) {
            // For example, a start of 1000 and an end of 1500 give 500 ms, passed both to the
            // formatted duration and to the environment.
            long batchDuration = batchProcessingEndedAt - batchProcessingStartedAt;
            logMsg.put("ops",FdAaaThreadLocal.get().generateSummary());
            logMsg.put("duration", DmjUtil.formatDurationMS(batchDuration));
            // The environment is told a batch completed before the message is logged, and the
            // finally resets it with nulls and false even if logging throws.
            FdaaaFactoryProvider.getFdEnv().handleBatchCompleteLog(size, batchDuration, true);
            batchCompleteLogSet = true;
        }

        try {
            FDAAAutil.LOGGER.log(Level.INFO, DmjUtil.getPrettyJSON(logMsg));
        } finally {
            if (batchCompleteLogSet) {
                FdaaaFactoryProvider.getFdEnv().handleBatchCompleteLog(null, null, false);
            }
        }
    }

    protected abstract String getStepName();

    protected boolean isSetOrgDetails() {
        return true;
    }

    protected boolean isSetSchemaDetails() {
        return false;
    }

    private void processRequests() throws Exception {
        // Hands the executor the method reference getAer together with this step's model, so the
        // executor builds the request itself.
        ExecutionService.executeMonotonousAsynchronously(this::getAer, getTpeModel());
    }

    private void put(T asyncContext) throws Exception {
        if (!asyncContexts.offer(asyncContext)) {
            processRequests();
            asyncContexts.put(asyncContext);
        }
        // Runs after the item is queued, whether or not the queue was full, so the subclass is
        // told of each accepted item.
        handlePutForProcType(asyncContext, ADD_TO_QUEUE);
    }

    protected abstract void handlePutForProcType(T asyncContext, int procType);

    // called from previous step to add to this step.
    public final void process(List<T> asyncContextAuthorizers) throws Exception {
        // Nulls are skipped. A run is scheduled at the end of the call when at least one item went
        // in, and by put() whenever it finds the queue full.
        if (asyncContextAuthorizers != null && !asyncContextAuthorizers.isEmpty()) {
            boolean added = false;
            for (T t : asyncContextAuthorizers) {
                if (t != null) {
                    put(t);
                    added = true;
                }
            }
            if (added) {
                processRequests();
            }
        }
    }

    /**
     * A single item is queued and a run is scheduled right away; null is ignored.
     */
    public final void process(T asyncContextAuthorizer) throws Exception {
        if (asyncContextAuthorizer != null) {
            put(asyncContextAuthorizer);
            processRequests();
        }
    }

    /**
     * Submits one request per partition index of toTpe, each running the whole BatchProcessor,
     * until the partitions or the remaining count run out, and returns what is left. A failed
     * submission is logged and not counted. The submission names this step's own model alongside
     * the request built on toTpe. With maxPartition 3 and 5 remaining, partitions 0 to 2 are used
     * and 2 is returned.
     */
    private int dynamicSwitchToTpe(ThreadPoolExecutorModel toTpe, BatchProcessor dynamicSwitchTasks, int numOfBatches) {
        int maxPartitions = toTpe.getMaxPartition();
        for (int i = 0; i < maxPartitions && numOfBatches > 0; i++) {
            try {
                AsyncExecReq<Object> aer = new AsyncExecReq<Object>(toTpe) {
                    @Override
                    public Object processData() {
                        return dynamicSwitchTasks.processData();
                    }

                    @Override
                    public Object isSetOrg() {
                        return dynamicSwitchTasks.isSetOrg();
                    }

                    @Override
                    public Object isSetSchema() {
                        return dynamicSwitchTasks.isSetSchema();
                    }
                };
                ExecutionService.executeAsynchronouslyForSwitching(getTpeModel(), aer, i, dynamicSwitchTasks.getDynamicSwitchRequest());
                numOfBatches--;
            } catch (Exception ex) {
                FDAAAutil.LOGGER.log(Level.SEVERE, null, ex);
            }
        }
        return numOfBatches;
    }

    /**
     * Only a BatchProcessor with more than one batch object is spread, and one fewer than its
     * count is handed out. With 5 objects, 4 remain; a first extra model with maxPartition 3 takes
     * 3, and the next takes the last.
     */
    protected final void dynamicSwitchProcess(BatchProcessor dynamicSwitchTasks, ThreadPoolExecutorModel[] additionalTpes, AsyncStep... addTo) throws Exception {
        int numOfBatches = dynamicSwitchTasks.getBatchObjects().size();
        if (numOfBatches > 1) {
            int effectiveNumOfBatches = numOfBatches - 1;
            int i = 0;
            // The update clause makes the call: tpe is read in the body, then dynamicSwitchToTpe
            // uses it before i advances, and the loop stops once nothing remains or the models run
            // out.
            for (ThreadPoolExecutorModel tpe; i < additionalTpes.length && effectiveNumOfBatches > 0; effectiveNumOfBatches = dynamicSwitchToTpe(tpe, dynamicSwitchTasks, effectiveNumOfBatches), i++) {
                tpe = additionalTpes[i];
            }
            for (int i1 = 0; i1 < addTo.length; i1++) {
                AsyncStep asyncStep = addTo[i1];
                // The BatchProcessor itself goes straight into each target step's queue, blocking
                // if that queue is full, without handlePutForProcType or a scheduled run; any
                // batches still left are submitted on that step's own model.
                asyncStep.asyncContexts.put(dynamicSwitchTasks);
                if(effectiveNumOfBatches > 0){
                    effectiveNumOfBatches = dynamicSwitchToTpe(asyncStep.getTpeModel(),dynamicSwitchTasks,effectiveNumOfBatches);
                }
            }
        }
    }

    /**
     * Receives the non-null regular items of one pass under a fresh thread-local context; the list
     * it returns is forwarded to the next step, and a throw sends the input to
     * handleExceptionInListProcessing.
     */
    protected abstract List<T> processBatchedRequests(List<T> requests) throws Exception;

    /**
     * Marks each non-null item QUEUE_PROC_END, then forwards the whole list, where process() skips
     * the nulls.
     */
    public void handleBatchProcessed(List<T> processedRequests) throws Exception {
        for (T t : processedRequests) {
            if (t != null) {
                handlePutForProcType(t, QUEUE_PROC_END);
            }
        }
        if (getNext() != null) {
            getNext().process(processedRequests);
        }
    }
}
