// Stand-in of the host server's query column: a table column, or a function over columns and
// literals (CONCAT and FDAAA_CONCAT join their arguments' text).
package com.adventnet.ds.query;

import java.util.Map;

import com.adventnet.persistence.Row;

public class Column {
    private final String tableAlias;
    private final String columnName;
    private final String functionName;
    private final Object[] functionArgs;

    private Column(String tableAlias, String columnName, String functionName, Object[] functionArgs) {
        this.tableAlias = tableAlias;
        this.columnName = columnName;
        this.functionName = functionName;
        this.functionArgs = functionArgs;
    }

    public static Column getColumn(String tableAlias, String columnName) {
        return new Column(tableAlias, columnName, null, null);
    }

    public static Column createFunction(String functionName, Object[] args) {
        return new Column(null, null, functionName, args);
    }

    /**
     * The data type is ignored in this stub; the host's Column records it as the column's type.
     */
    public void setDataType(String dataType) {
    }

    public String getTableAlias() {
        return tableAlias;
    }

    public String getColumnName() {
        return columnName;
    }

    /** The column's value in a joined tuple of rows (table name -> row); null when absent. */
    public Object evaluate(Map<String, Row> tuple) {
        if (functionName == null) {
            Row row = tuple.get(tableAlias);
            return row == null ? null : row.get(columnName);
        }
        if (!functionName.equals("CONCAT") && !functionName.equals("FDAAA_CONCAT")) {
            throw new UnsupportedOperationException("function " + functionName);
        }
        StringBuilder sb = new StringBuilder();
        for (Object arg : functionArgs) {
            sb.append(arg instanceof Column ? ((Column) arg).evaluate(tuple) : arg);
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        if (functionName == null) {
            return tableAlias + "." + columnName;
        }
        StringBuilder sb = new StringBuilder(functionName).append('(');
        for (int i = 0; i < functionArgs.length; i++) {
            sb.append(i > 0 ? ", " : "").append(functionArgs[i] instanceof Column ? functionArgs[i] : "'" + functionArgs[i] + "'");
        }
        return sb.append(')').toString();
    }
}
