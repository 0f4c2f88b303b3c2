// Stand-in of the host server's factory key: a named slot for an implementation class.
package com.me.dmj.core.factory;

public final class DmFactoryKey<T> {
    private final Class<T> type;
    private final String keyName;

    private DmFactoryKey(Class<T> type, String keyName) {
        this.type = type;
        this.keyName = keyName;
    }

    public static <T> Builder<T> newBuilder(Class<T> type) {
        return new Builder<>(type);
    }

    @Override
    public String toString() {
        return keyName + "(" + type.getSimpleName() + ")";
    }

    public static final class Builder<T> {
        private final Class<T> type;
        private String keyName;

        private Builder(Class<T> type) {
            this.type = type;
        }

        public Builder<T> setKeyName(String keyName) {
            this.keyName = keyName;
            return this;
        }

        public DmFactoryKey<T> build() {
            return new DmFactoryKey<>(type, keyName);
        }
    }
}
