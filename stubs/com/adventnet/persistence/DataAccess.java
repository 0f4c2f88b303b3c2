// Stand-in of the host server's persistence: in-memory tables loaded from a plain JSON data file
// ({"Table": [{"COLUMN": value, ...}, ...], ...}); select queries are evaluated for real.
package com.adventnet.persistence;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class DataAccess {
    private static final Map<String, List<Row>> TABLES = new ConcurrentHashMap<>();

    private DataAccess() {
    }

    /** Each table of the file replaces the table of that name. */
    public static void load(File dataFile) throws IOException {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
        for (String tableName : data.keySet()) {
            JSONArray jsonRows = data.getJSONArray(tableName);
            List<Row> rows = new CopyOnWriteArrayList<>();
            for (int i = 0; i < jsonRows.length(); i++) {
                JSONObject jsonRow = jsonRows.getJSONObject(i);
                Map<String, Object> values = new LinkedHashMap<>();
                for (String column : jsonRow.keySet()) {
                    Object value = jsonRow.get(column);
                    values.put(column, value instanceof Number ? (Object) ((Number) value).longValue() : value);
                }
                rows.add(new Row(tableName, values));
            }
            TABLES.put(tableName, rows);
        }
    }

    private static List<Row> rowsOf(String tableName) {
        return TABLES.getOrDefault(tableName, Collections.emptyList());
    }

    public static DataObject get(SelectQuery query) throws DataAccessException {
        try {
            List<Map<String, Row>> tuples = new ArrayList<>();
            for (Row row : rowsOf(query.getBaseTable().getTableName())) {
                Map<String, Row> tuple = new HashMap<>();
                tuple.put(row.getTableName(), row);
                tuples.add(tuple);
            }
            for (Join join : query.getJoins()) {
                List<Map<String, Row>> joined = new ArrayList<>();
                for (Map<String, Row> tuple : tuples) {
                    for (Row referenced : rowsOf(join.getReferencedTableAlias())) {
                        Map<String, Row> candidate = new HashMap<>(tuple);
                        candidate.put(join.getReferencedTableAlias(), referenced);
                        if (isJoined(join, candidate)) {
                            joined.add(candidate);
                        }
                    }
                }
                tuples = joined;
            }
            Map<String, Set<String>> selected = new LinkedHashMap<>();
            for (Column column : query.getSelectColumns()) {
                selected.computeIfAbsent(column.getTableAlias(), t -> new LinkedHashSet<>()).add(column.getColumnName());
            }
            Map<String, Map<Row, Row>> projected = new LinkedHashMap<>();
            for (Map<String, Row> tuple : tuples) {
                if (query.getCriteria() != null && !query.getCriteria().matches(tuple)) {
                    continue;
                }
                for (Map.Entry<String, Set<String>> entry : selected.entrySet()) {
                    Row row = tuple.get(entry.getKey());
                    if (row != null) {
                        projected.computeIfAbsent(entry.getKey(), t -> new IdentityHashMap<>()).computeIfAbsent(row, r -> project(r, entry.getValue()));
                    }
                }
            }
            Map<String, List<Row>> result = new LinkedHashMap<>();
            projected.forEach((tableName, rows) -> result.put(tableName, new ArrayList<>(rows.values())));
            return new DataObject(result);
        } catch (RuntimeException ex) {
            throw new DataAccessException("failed to run " + query, ex);
        }
    }

    private static Row project(Row row, Set<String> columns) {
        Map<String, Object> values = new LinkedHashMap<>();
        for (String column : columns) {
            values.put(column, row.get(column));
        }
        return new Row(row.getTableName(), values);
    }

    static boolean isJoined(Join join, Map<String, Row> tuple) {
        Row base = tuple.get(join.getBaseTableAlias());
        Row referenced = tuple.get(join.getReferencedTableAlias());
        if (base == null || referenced == null) {
            return false;
        }
        for (int i = 0; i < join.getBaseTableColumns().length; i++) {
            Object value = base.get(join.getBaseTableColumns()[i]);
            if (value == null || !Objects.equals(value, referenced.get(join.getReferencedTableColumns()[i]))) {
                return false;
            }
        }
        return join.getCriteria() == null || join.getCriteria().matches(tuple);
    }

    public static void delete(String tableName, Criteria criteria) {
        rowsOf(tableName).removeIf(row -> criteria.matches(Collections.singletonMap(tableName, row)));
    }
}
