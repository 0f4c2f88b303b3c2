package com.me.fdaaa.core.asynch;

import com.me.dmj.core.serialize.JsonType;
import com.me.fdaaa.core.FDAAAutil;
import com.me.fdaaa.core.GroupingKey;
import com.me.fdaaa.core.serve.AsyncContextAuthorizer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;

import org.json.JSONObject;

/**
 * Processes the batch objects of one step. After a dynamic switch several threads run
 * processData on the same processor; each takes batch objects one at a time, so every batch
 * object is processed exactly once.
 */
public abstract class BatchProcessor<T extends AsyncContextAuthorizer, U extends AsyncContextAuthorizer, V extends GroupingKey> implements JsonType {

    private final AsyncStep<T> step;
    private final List<BatchObject<T, V>> batchObjects;
    private final ConcurrentLinkedQueue<BatchObject<T, V>> unprocessed;

    protected BatchProcessor(Builder<T, U, V> builder) {
        this.step = builder.step;
        this.batchObjects = builder.batchObjects;
        this.unprocessed = new ConcurrentLinkedQueue<>(builder.batchObjects);
    }

    public static class Builder<T extends AsyncContextAuthorizer, U extends AsyncContextAuthorizer, V extends GroupingKey> {

        private final AsyncStep<T> step;
        private final List<BatchObject<T, V>> batchObjects;

        public Builder(AsyncStep<T> step, HashMap<V, LinkedBlockingQueue<T>> requests) {
            this.step = step;
            this.batchObjects = FDAAAutil.getBatchObjectList(requests);
        }
    }

    /**
     * @return the requests that passed, to be handed to the step
     */
    protected abstract List<U> doBatchProcessing(BatchObject<T, V> batchObject, List<T> requests) throws Exception;

    /**
     * A non-empty result goes to the step. A failure ends that batch's requests through the step,
     * and the remaining batch objects are still processed.
     */
    public Object processData() {
        BatchObject<T, V> batchObject;
        while ((batchObject = unprocessed.poll()) != null) {
            List<T> requests = new ArrayList<>();
            batchObject.getRequests().drainTo(requests);
            try {
                List<U> processedRequests = doBatchProcessing(batchObject, requests);
                if (processedRequests != null && !processedRequests.isEmpty()) {
                    step.handleBatchProcessed((List<T>) processedRequests);
                }
            } catch (Exception ex) {
                FDAAAutil.LOGGER.log(Level.SEVERE, null, ex);
                step.handleExceptionInListProcessing(requests);
            }
        }
        return null;
    }

    public List<BatchObject<T, V>> getBatchObjects() {
        return batchObjects;
    }

    public boolean isUpForDynamicSwitching() {
        return batchObjects.size() > 1;
    }

    public Boolean isSetOrg() {
        return step.isSetOrgDetails();
    }

    public Boolean isSetSchema() {
        return step.isSetSchemaDetails();
    }

    public JSONObject getDynamicSwitchRequest() {
        return toJson();
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        json.put("step", step.getStepName());
        json.put("batchObjects", batchObjects.size());
        json.put("unprocessed", unprocessed.size());
        return json;
    }
}
