package com.me.fdaaa.core;

/**
 * The smallest and largest of a set of ids.
 */
public class FdaMinMax {

    private final long min;
    private final long max;

    public FdaMinMax(long min, long max) {
        this.min = min;
        this.max = max;
    }

    public long getMin() {
        return min;
    }

    public long getMax() {
        return max;
    }
}
