package com.me.fdaaa.core;

/**
 * Names a kind of batch. Requests whose keys are equal share one queue, so equality follows the
 * name.
 */
public class GroupingKey {

    private final String name;

    public GroupingKey(String name) {
        this.name = name;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof GroupingKey && name.equals(((GroupingKey) obj).name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
