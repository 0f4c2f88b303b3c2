// Stand-in of the host server's select query implementation.
package com.adventnet.ds.query;

import java.util.ArrayList;
import java.util.List;

public class SelectQueryImpl implements SelectQuery {
    private final Table baseTable;
    private final List<Join> joins = new ArrayList<>();
    private final List<Column> selectColumns = new ArrayList<>();
    private Criteria criteria;

    public SelectQueryImpl(Table baseTable) {
        this.baseTable = baseTable;
    }

    @Override
    public Table getBaseTable() {
        return baseTable;
    }

    @Override
    public void addJoin(Join join) {
        joins.add(join);
    }

    @Override
    public List<Join> getJoins() {
        return joins;
    }

    @Override
    public void setCriteria(Criteria criteria) {
        this.criteria = criteria;
    }

    @Override
    public Criteria getCriteria() {
        return criteria;
    }

    @Override
    public void addSelectColumn(Column column) {
        selectColumns.add(column);
    }

    @Override
    public List<Column> getSelectColumns() {
        return selectColumns;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("SELECT ").append(selectColumns).append(" FROM ").append(baseTable.getTableName());
        joins.forEach(sb::append);
        return criteria == null ? sb.toString() : sb.append(" WHERE ").append(criteria).toString();
    }
}
