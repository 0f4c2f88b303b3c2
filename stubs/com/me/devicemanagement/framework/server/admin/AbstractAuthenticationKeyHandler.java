// Stand-in of the host server's API key check: the APIKeyDetails rows (API_KEY, LOGIN_ID,
// SERVICE_TYPE) of the data file.
package com.me.devicemanagement.framework.server.admin;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;

public class AbstractAuthenticationKeyHandler {
    private static final AbstractAuthenticationKeyHandler INSTANCE = new AbstractAuthenticationKeyHandler();

    protected AbstractAuthenticationKeyHandler() {
    }

    public static AbstractAuthenticationKeyHandler getInstance() {
        return INSTANCE;
    }

    public DataObject authenticateAPIKey(String apiKey, int serviceType) throws DataAccessException {
        SelectQuery query = new SelectQueryImpl(Table.getTable("APIKeyDetails"));
        query.addSelectColumn(Column.getColumn("APIKeyDetails", "LOGIN_ID"));
        query.setCriteria(new Criteria(Column.getColumn("APIKeyDetails", "API_KEY"), apiKey, 0)
                .and(new Criteria(Column.getColumn("APIKeyDetails", "SERVICE_TYPE"), (long) serviceType, 0)));
        return DataAccess.get(query);
    }
}
