// Stand-in of the host server's data object: the rows of each table that a query fetched.
package com.adventnet.persistence;

import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DataObject {
    private final Map<String, List<Row>> rows;

    public DataObject(Map<String, List<Row>> rows) {
        this.rows = rows;
    }

    private List<Row> rowsOf(String tableName) {
        return rows.getOrDefault(tableName, Collections.emptyList());
    }

    public boolean isEmpty() {
        return rows.values().stream().allMatch(List::isEmpty);
    }

    public Row getRow(String tableName) {
        List<Row> tableRows = rowsOf(tableName);
        return tableRows.isEmpty() ? null : tableRows.get(0);
    }

    public Row getRow(String tableName, Criteria criteria) {
        for (Row row : rowsOf(tableName)) {
            if (criteria.matches(Collections.singletonMap(tableName, row))) {
                return row;
            }
        }
        return null;
    }

    public Iterator<Row> getRows(String tableName) {
        return rowsOf(tableName).iterator();
    }

    /**
     * The rows of tableName that the join ties to a row of its other table for which the criteria
     * holds.
     */
    public Iterator<Row> getRows(String tableName, Criteria criteria, Join join) {
        boolean isBase = join.getBaseTableAlias().equals(tableName);
        String otherTable = isBase ? join.getReferencedTableAlias() : join.getBaseTableAlias();
        List<Row> result = new ArrayList<>();
        for (Row row : rowsOf(tableName)) {
            for (Row other : rowsOf(otherTable)) {
                Map<String, Row> tuple = new HashMap<>();
                tuple.put(tableName, row);
                tuple.put(otherTable, other);
                if (DataAccess.isJoined(join, tuple) && criteria.matches(tuple)) {
                    result.add(row);
                    break;
                }
            }
        }
        return result.iterator();
    }
}
