// Stand-in of the host server's description of a thread pool; ExecutionService runs one pool per
// model.
package com.me.dmj.core.asynch;

public final class ThreadPoolExecutorModel {
    private final String tpeName;
    private final String tpeModuleName;
    private final int moduleRank;
    private final int maxPartition;
    private final boolean allowCoreThreadTimeOut;

    private ThreadPoolExecutorModel(Builder builder) {
        this.tpeName = builder.tpeName;
        this.tpeModuleName = builder.tpeModuleName;
        this.moduleRank = builder.moduleRank;
        this.maxPartition = builder.maxPartition;
        this.allowCoreThreadTimeOut = builder.allowCoreThreadTimeOut;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public int getMaxPartition() {
        return maxPartition;
    }

    public boolean isAllowCoreThreadTimeOut() {
        return allowCoreThreadTimeOut;
    }

    @Override
    public String toString() {
        return tpeModuleName + "-" + tpeName + "(rank " + moduleRank + ")";
    }

    public static final class Builder {
        private String tpeName;
        private String tpeModuleName;
        private int moduleRank;
        private int maxPartition = 1;
        private boolean allowCoreThreadTimeOut = true;

        private Builder() {
        }

        public Builder setTpeName(String tpeName) {
            this.tpeName = tpeName;
            return this;
        }

        public Builder setTpeModuleName(String tpeModuleName) {
            this.tpeModuleName = tpeModuleName;
            return this;
        }

        public Builder setModuleRank(int moduleRank) {
            this.moduleRank = moduleRank;
            return this;
        }

        public Builder setMaxPartition(int maxPartition) {
            this.maxPartition = maxPartition;
            return this;
        }

        public Builder setAllowCoreThreadTimeOut(boolean allowCoreThreadTimeOut) {
            this.allowCoreThreadTimeOut = allowCoreThreadTimeOut;
            return this;
        }

        public ThreadPoolExecutorModel build() {
            return new ThreadPoolExecutorModel(this);
        }
    }
}
