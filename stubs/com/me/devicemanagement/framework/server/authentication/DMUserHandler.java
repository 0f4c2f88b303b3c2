// Stand-in of the host server's user handler: the AaaLogin rows (LOGIN_ID, USER_ID) of the data
// file.
package com.me.devicemanagement.framework.server.authentication;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.Row;

public final class DMUserHandler {
    private DMUserHandler() {
    }

    public static Long getLoginIdForUserId(Long userId) throws DataAccessException {
        SelectQuery query = new SelectQueryImpl(Table.getTable("AaaLogin"));
        query.addSelectColumn(Column.getColumn("AaaLogin", "LOGIN_ID"));
        query.setCriteria(new Criteria(Column.getColumn("AaaLogin", "USER_ID"), userId, 0));
        Row row = DataAccess.get(query).getRow("AaaLogin");
        return row == null ? null : row.getLong("LOGIN_ID");
    }
}
