/*
 * Feeds a list of 2001 items to a single AsyncStep whose batch handler only counts them, and waits
 * until every item is counted.
 */
package com.me.fdaaa.core.asynch;

import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import com.me.dmj.core.asynch.ThreadPoolExecutorModel;
import com.me.dmj.core.serialize.JsonType;
import com.me.fdaaa.TestHost;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A step hands its queued items to its runs in batches.
 */
class AsyncStepTest {

    @BeforeAll
    static void register() throws Exception {
        TestHost.start();
    }

    @Test
    void aListLargerThanTheQueueIsProcessedWhole() {
        AtomicInteger processed = new AtomicInteger();
        ThreadPoolExecutorModel model = ThreadPoolExecutorModel.newBuilder().setTpeName("counting").setTpeModuleName("test").build();
        // getNext returns null, so this is the last step and nothing is handed on. Only
        // processBatchedRequests does any work, adding each batch's size to the counter.
        AsyncStep<JsonType> step = new AsyncStep<>() {
            @Override
            protected AsyncStep<JsonType> getNext() {
                return null;
            }

            @Override
            protected ThreadPoolExecutorModel getTpeModel() {
                return model;
            }

            @Override
            protected void handleExceptionInListProcessing(List<JsonType> asyncContextsBatch) {
            }

            @Override
            protected String getStepName() {
                return "counting";
            }

            @Override
            protected void handlePutForProcType(JsonType asyncContext, int procType) {
            }

            @Override
            protected List<JsonType> processBatchedRequests(List<JsonType> requests) {
                processed.addAndGet(requests.size());
                return requests;
            }
        };
        List<JsonType> items = new ArrayList<>();
        // The test passes only if all 2001 items reach processBatchedRequests, whatever batch
        // sizes the step uses.
        for (int i = 0; i < 2001; i++) {
            // JsonType is built from a constructor reference, so each item is a separate object.
            items.add(JSONObject::new);
        }
        // The body runs on another thread and is cut off after 20 s, so a step that drops items or
        // blocks fails the test instead of hanging it. The loop polls because process can return
        // before its batches run.
        assertTimeoutPreemptively(Duration.ofSeconds(20), () -> {
            step.process(items);
            while (processed.get() < items.size()) {
                Thread.sleep(10);
            }
        });
    }
}
