/*
 * Runs database selects through DataAccess, then records metrics for the operation type and logs
 * the query, whether the select returns or throws. The static get hands the singleton's instance
 * get a null context.
 */
package com.me.fdaaa.op;

import com.adventnet.ds.query.SelectQuery;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.dmj.core.factory.DmFactoryProvider;
import com.me.fdaaa.core.FDAAAutil;
import com.me.fdaaa.core.FdaaaOpType;
import com.me.fdaaa.core.GroupingKey;

import java.io.File;
import java.util.logging.Level;

public class FdAaaOpUtil extends FDAAAutil {

	private FdAaaOpUtil() {

	}

	public static FdAaaOpUtil getInstance() {
		return (FdAaaOpUtil) DmFactoryProvider.getSingletonInstance(FdAaaOpUtil.class);
	}

	/**
	 * Root for agent files: the server home, then the separator, then "agent-files".
	 */
	public final String internalBasePath =  ApiFactoryProvider.getUtilAccessAPI().getServerHome() + File.separator + "agent-files";
	
	public final GroupingKey deviceAuthenticateGroupingKey = new GroupingKey("DEVICE_AUTHENTICATE");
	public final GroupingKey loginAuthorizationGroupingKey = new GroupingKey("LOGIN_AUTHORIZATION");
	public final GroupingKey deviceAuthorizationGroupingKey = new GroupingKey("DEVICE_AUTHORIZATION");

	public static DataObject get(final SelectQuery query, final FdaaaOpType opType) throws DataAccessException {
		// A null context is fine because the instance get never reads it.
		return getInstance().get(null, query, opType);
	}

	@Override
	public DataObject get(final Object context, final SelectQuery query, final FdaaaOpType opType) throws DataAccessException {
		try {
			return DataAccess.get(query);
		} finally {
			// Each follow-up step has its own try, so a metrics or logging failure is logged at
			// SEVERE and never replaces the query's result or exception.
			try {
				handlOpMetrics(opType);
			} catch (final Exception e) {
				LOGGER.log(Level.SEVERE, null, e);
			}

			try {
				LOGGER.log(Level.INFO, "fdaaa executed : {0}", query);
			} catch (final Exception e) {
				LOGGER.log(Level.SEVERE, null, e);
			}
		}
	}
}
