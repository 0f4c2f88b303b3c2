// Stand-in of the host server's utilities: SyM parameters are the rows (PARAM_NAME, PARAM_VALUE)
// of the SyMParameter table of the data file.
package com.me.devicemanagement.framework.server.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.iam.security.SecurityRequestWrapper;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.Row;
import com.me.dmj.core.util.DmjUtil;

import javax.servlet.http.HttpServletRequest;

public final class SyMUtil {
    private static final SyMUtil INSTANCE = new SyMUtil();

    private SyMUtil() {
    }

    public static SyMUtil getInstance() {
        return INSTANCE;
    }

    public SecurityRequestWrapper getSecurityRequestWrapper(HttpServletRequest request) {
        return DmjUtil.getInstance().getSecurityRequestWrapper(request);
    }

    public static boolean isStringEmpty(String value) {
        return DmjUtil.isStringEmpty(value);
    }

    private static Criteria nameIs(String paramName) {
        return new Criteria(Column.getColumn("SyMParameter", "PARAM_NAME"), paramName, 0);
    }

    public static String getSyMParameter(String paramName) {
        SelectQuery query = new SelectQueryImpl(Table.getTable("SyMParameter"));
        query.addSelectColumn(Column.getColumn("SyMParameter", "PARAM_VALUE"));
        query.setCriteria(nameIs(paramName));
        try {
            Row row = DataAccess.get(query).getRow("SyMParameter");
            return row == null ? null : row.getString("PARAM_VALUE");
        } catch (DataAccessException ex) {
            throw new IllegalStateException(ex);
        }
    }

    public static void deleteSyMParameter(String paramName) {
        DataAccess.delete("SyMParameter", nameIs(paramName));
    }
}
