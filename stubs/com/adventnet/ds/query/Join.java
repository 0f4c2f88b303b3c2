// Stand-in of the host server's query join: an inner join on pairs of columns or on a criteria.
package com.adventnet.ds.query;

public class Join {
    private final String baseTableAlias;
    private final String referencedTableAlias;
    private final String[] baseTableColumns;
    private final String[] referencedTableColumns;
    private final Criteria criteria;

    /**
     * joinType is ignored in this stub, so every join acts as an inner join, unlike the host's
     * Join, which also honours a left join.
     */
    public Join(String baseTableAlias, String referencedTableAlias, String[] baseTableColumns, String[] referencedTableColumns, int joinType) {
        this.baseTableAlias = baseTableAlias;
        this.referencedTableAlias = referencedTableAlias;
        this.baseTableColumns = baseTableColumns;
        this.referencedTableColumns = referencedTableColumns;
        this.criteria = null;
    }

    public Join(String baseTableAlias, String referencedTableAlias, Criteria criteria, int joinType) {
        this.baseTableAlias = baseTableAlias;
        this.referencedTableAlias = referencedTableAlias;
        this.baseTableColumns = new String[0];
        this.referencedTableColumns = new String[0];
        this.criteria = criteria;
    }

    public String getBaseTableAlias() {
        return baseTableAlias;
    }

    public String getReferencedTableAlias() {
        return referencedTableAlias;
    }

    public String[] getBaseTableColumns() {
        return baseTableColumns;
    }

    public String[] getReferencedTableColumns() {
        return referencedTableColumns;
    }

    public Criteria getCriteria() {
        return criteria;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(" INNER JOIN ").append(referencedTableAlias).append(" ON ");
        for (int i = 0; i < baseTableColumns.length; i++) {
            sb.append(i > 0 ? " AND " : "").append(baseTableAlias).append('.').append(baseTableColumns[i])
                    .append(" = ").append(referencedTableAlias).append('.').append(referencedTableColumns[i]);
        }
        return criteria == null ? sb.toString() : sb.append(criteria).toString();
    }
}
