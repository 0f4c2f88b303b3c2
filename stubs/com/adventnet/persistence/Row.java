// Stand-in of the host server's table row. Numbers are held as Long.
package com.adventnet.persistence;

import java.util.LinkedHashMap;
import java.util.Map;

public class Row {
    private final String tableName;
    private final Map<String, Object> values;

    public Row(String tableName, Map<String, Object> values) {
        this.tableName = tableName;
        this.values = new LinkedHashMap<>(values);
    }

    public String getTableName() {
        return tableName;
    }

    public Object get(String columnName) {
        return values.get(columnName);
    }

    public Long getLong(String columnName) {
        return (Long) values.get(columnName);
    }

    public String getString(String columnName) {
        Object value = values.get(columnName);
        return value == null ? null : value.toString();
    }
}
