/*
 * Pairs a grouping key with the queue of requests filed under it. The constructor stores the given
 * queue itself, not a copy, so requests added to it later are seen by whoever drains it.
 */
package com.me.fdaaa.core.asynch;

import com.me.fdaaa.core.GroupingKey;
import com.me.fdaaa.core.serve.AsyncContextAuthorizer;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * The requests of one grouping key, processed together as one batch.
 */
public class BatchObject<T extends AsyncContextAuthorizer, V extends GroupingKey> {

    private final V groupingKey;
    private final LinkedBlockingQueue<T> requests;

    public BatchObject(V groupingKey, LinkedBlockingQueue<T> requests) {
        this.groupingKey = groupingKey;
        this.requests = requests;
    }

    public V getGroupingKey() {
        return groupingKey;
    }

    public LinkedBlockingQueue<T> getRequests() {
        return requests;
    }
}
