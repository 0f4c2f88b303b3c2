// Stand-in of the host server's API key lookup: the user of an APIKeyDetails row, through its
// AaaLogin row.
package com.me.devicemanagement.onpremise.server.authentication;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.Row;

import org.json.JSONObject;

public final class APIKeyUtil {
    private APIKeyUtil() {
    }

    public static APIKeyUtil getNewInstance() {
        return new APIKeyUtil();
    }

    public JSONObject getUserDetails(JSONObject properties) throws DataAccessException {
        SelectQuery query = new SelectQueryImpl(Table.getTable("APIKeyDetails"));
        query.addJoin(new Join("APIKeyDetails", "AaaLogin", new String[]{"LOGIN_ID"}, new String[]{"LOGIN_ID"}, 2));
        query.addSelectColumn(Column.getColumn("AaaLogin", "USER_ID"));
        query.setCriteria(new Criteria(Column.getColumn("APIKeyDetails", "API_KEY"), properties.getString("API_KEY"), 0));
        Row row = DataAccess.get(query).getRow("AaaLogin");
        JSONObject userDetails = new JSONObject();
        userDetails.put("status", row == null ? "failure" : "success");
        if (row != null) {
            userDetails.put("USER_ID", row.getLong("USER_ID"));
        }
        return userDetails;
    }
}
