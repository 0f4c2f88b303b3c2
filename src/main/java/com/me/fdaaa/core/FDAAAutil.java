/*
 * Static helpers shared by the file-download authorization code: metric counting, building query
 * criteria over id lists, appending non-empty values to text or JSON, turning grouped request
 * queues into batches, and completing async contexts. The class is a singleton obtained from
 * DmFactoryProvider. get throws in this class, so running a query needs the instance that the
 * factory returns to supply it.
 */
package com.me.fdaaa.core;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.me.devicemanagement.framework.server.util.DBUtil;
import com.me.dmj.core.asynch.ThreadPoolExecutorModel;
import com.me.dmj.core.factory.DmFactoryProvider;
import com.me.dmj.core.factory.DmSingletonIndicator;
import com.me.dmj.core.util.DmjUtil;
import com.me.fdaaa.core.asynch.BatchObject;
import com.me.fdaaa.core.asynch.FdAaaTpeId;
import com.me.fdaaa.core.serve.AsyncContextAuthorizer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class FDAAAutil implements DmSingletonIndicator {

    public static final String CLIENT_DATA = "client-data";
    public static final String RESOURCE_ID = "ResourceID";
    public static final String LOG_NAME = "FileServletLog";
    public static final String FDAAA_REGEX_LOG_NAME = "FileDwnldRegexLog";
    public static final Logger LOGGER = Logger.getLogger(LOG_NAME);
    public static final Logger REGEX_LOGGER = Logger.getLogger(FDAAA_REGEX_LOG_NAME);
    /**
     * 30 seconds expressed in milliseconds, which is 30000.
     */
    public final long timeOut = TimeUnit.SECONDS.toMillis(30);

    protected FDAAAutil() {
    }

    public static FDAAAutil getInstance() {
        // The protected constructor leaves creation to the factory, whose shared instance is cast
        // to this type.
        return (FDAAAutil) DmFactoryProvider.getSingletonInstance(FDAAAutil.class);
    }
    /**
     * Built from the helpers executor model of FdAaaTpeId when the instance is created; the array
     * itself is handed out, so every caller shares it.
     */
    private final ThreadPoolExecutorModel[] additionalTpes = {FdAaaTpeId.getInstance().helpers};

    public ThreadPoolExecutorModel[] getAdditionalTpes() {
        // Reads the array of the instance the factory returns rather than of this object.
        return getInstance().additionalTpes;
    }

    /**
     * Counts the query on the current thread's FdAaaThreadLocal. Other op types count nothing.
     * Failures are only logged, so metrics never stop the caller.
     */
    protected static void handlOpMetrics(FdaaaOpType opType) {
        try {
            // A null opType makes the switch throw, and the catch below only logs it.
            switch (opType) {
                case AUTHORIZE:
                    FdAaaThreadLocal.get().incrementAuthorizationQueriesPerformed();
                    break;
                case AUTHENTICATE:
                    FdAaaThreadLocal.get().incrementAuthenticationQueriesPerformed();
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, null, e);
        }
    }

    public static void sameLineAppend(StringBuilder sb, Object key, Object value) {
        // Null values and empty strings are skipped; any non-string value is always appended.
        if (value != null) {
            if (!(value instanceof String) || !DmjUtil.isStringEmpty((String) value)) {
                DmjUtil.append(sb, key, value, false, true);
            }
        }
    }

    public static <T extends AsyncContextAuthorizer> void close(Collection<T> asyncContextsBatch) {
        // Contexts are completed in iteration order; a null or empty batch does nothing, and an
        // exception from one complete ends the loop before the rest.
        if (asyncContextsBatch != null && !asyncContextsBatch.isEmpty()) {
            for (T asyncContextAuthorizer : asyncContextsBatch) {
                asyncContextAuthorizer.complete();
            }
        }
    }

    public static FdaMinMax findMinAndMax(Collection<Long> fileIds) {
        // Starting from the opposite extremes lets the first non-null id set both bounds. Example:
        // {5, null, 2, 9} gives min 2 and max 9; with no non-null ids, min stays Long.MAX_VALUE
        // and max Long.MIN_VALUE.
        long minID = Long.MAX_VALUE;
        long maxID = Long.MIN_VALUE;
        for (Long id : fileIds) {
            if (id != null) {
                minID = Math.min(minID, id);
                maxID = Math.max(maxID, id);
            }
        }
        return new FdaMinMax(minID, maxID);
    }

    public static SelectQuery setMinMaxCri(SelectQuery selectQuery, Set<Long> idList, Column col) {
        //Bound the query by the minimum and maximum of the ids
        boolean isSingleId = idList.size() == 1;
        // A single id adds no bounds. For more ids, the bounds are ANDed onto the query's existing
        // criteria, so the query passed in is changed and then returned.
        if (!isSingleId) {
            FdaMinMax fmm = findMinAndMax(idList);
            Criteria cri = new Criteria(col, fmm.getMax(), 6).and(new Criteria(col, fmm.getMin(), 4));
            selectQuery.setCriteria(DmjUtil.andCriteria(selectQuery.getCriteria(), cri));
        }
        return selectQuery;
    }

    public static Criteria getCriForList(Collection<Long> idList, Column col) {
        //Along with the In list, bound the column by the minimum and maximum of the ids
        boolean isSingleId = idList.size() == 1;
        Long[] idAr = idList.toArray(new Long[0]);
        // One id goes in as a scalar with comparator 0, and several go in as an array with
        // comparator 8. Example: {7} gives a criteria on 7 alone, while {3, 8, 5} gives the array
        // criteria ANDed with bounds at 8 and 3.
        Criteria cri = new Criteria(col, (isSingleId ? idAr[0] : idAr), (isSingleId ? 0 : 8));
        if (!isSingleId) {
            FdaMinMax fmm = findMinAndMax(idList);
            cri = cri.and(new Criteria(col, fmm.getMax(), 6)).and(new Criteria(col, fmm.getMin(), 4));
        }
        return cri;
    }

    public static Criteria getCriForStrList(Collection<String> idList, Column col) {
        boolean isSingleId = idList.size() == 1;
        String[] idAr = idList.toArray(new String[0]);
        // Same shape as the Long version, but with no min and max bounds added.
        return new Criteria(col, (isSingleId ? idAr[0] : idAr), (isSingleId ? 0 : 8));
    }

    /**
     * A call with a Set picks this overload; it builds the same criteria as the Collection
     * version.
     */
    public static Criteria getCriForStrList(Set<String> idList, Column col) {
        boolean isSingleId = idList.size() == 1;
        String[] idStrs = idList.toArray(new String[0]);
        return new Criteria(col, (isSingleId ? idStrs[0] : idStrs), (isSingleId ? 0 : 8));
    }

    public static JSONObject append(JSONObject sb, String key, Object value) {
        if (value != null) {
            if (!(value instanceof String) || !DmjUtil.isStringEmpty((String) value)) {
                // Uses the same skip rule as sameLineAppend, and returns the object so calls can
                // be chained.
                sb.put(key, value);
            }
        }
        return sb;
    }

    public static <T extends AsyncContextAuthorizer, V extends GroupingKey> List<BatchObject<T, V>> getBatchObjectList(HashMap<V, LinkedBlockingQueue<T>> initializedRequests) {
        // Makes one BatchObject per grouping key, holding that key's own queue. The list follows
        // HashMap iteration order, which is not fixed.
        List<BatchObject<T, V>> batchObjectList = new ArrayList<>(initializedRequests.size());
        for (Map.Entry<V, LinkedBlockingQueue<T>> entry : initializedRequests.entrySet()) {
            batchObjectList.add(new BatchObject<>(entry.getKey(), entry.getValue()));
        }
        return batchObjectList;
    }

    /**
     * Runs the query; provided by the environment specific utility.
     *
     * @param context
     * @param query
     * @param opType
     * @return the fetched data object
     * @throws DataAccessException
     * @throws UnsupportedOperationException always in this base class
     */
    public DataObject get(Object context, SelectQuery query, FdaaaOpType opType) throws DataAccessException {
        throw new UnsupportedOperationException("implemented in env utils");
    }

    public static String getConcatType() {
        // The active database name is compared ignoring case; only "mssql" gets FDAAA_CONCAT, and
        // every other database gets CONCAT.
        if (DBUtil.getActiveDBName().equalsIgnoreCase("mssql")) {
            return "FDAAA_CONCAT";
        } else {
            return "CONCAT";
        }
    }
}
