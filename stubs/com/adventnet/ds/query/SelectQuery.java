// Stand-in of the host server's select query.
package com.adventnet.ds.query;

import java.util.List;

public interface SelectQuery {
    Table getBaseTable();

    void addJoin(Join join);

    List<Join> getJoins();

    void setCriteria(Criteria criteria);

    Criteria getCriteria();

    void addSelectColumn(Column column);

    List<Column> getSelectColumns();
}
