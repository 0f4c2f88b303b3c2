/*
 * Handles the device authentication stage of the MDM on-premise file-download flow, along with the
 * module list, two feature-flag checks and the thread pool models. Requests arrive in batches
 * through getAuthenticationBatchProcessor. For each batch, doGroupAuthentication collects every
 * request's UDID and token and runs one joined query over DeviceToken, EnrollmentRequestToDevice
 * and ManagedDevice. processDoResponse then matches each request against the returned rows, passes
 * on the authenticated requests and completes the rest. getModules and getModulesList share two
 * instance fields that cache the module set.
 */
package com.me.fdaaa.mdmop;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.dmj.core.asynch.ThreadPoolExecutorModel;
import com.me.dmj.core.util.DmjUtil;
import com.me.fdaaa.core.FDAAAutil;
import com.me.fdaaa.core.FdaaaOpType;
import com.me.fdaaa.core.GroupingKey;
import com.me.fdaaa.core.asynch.BatchObject;
import com.me.fdaaa.core.asynch.BatchProcessor;
import com.me.fdaaa.core.asynch.FdAaaTpeId;
import com.me.fdaaa.core.factory.FdAaaModuleType;
import com.me.fdaaa.mdm.FdAaaMdmEnvImpl;
import com.me.fdaaa.mdm.FdAaaMdmModule;
import com.me.fdaaa.mdm.FdaaaMdmUtil;
import com.me.fdaaa.op.FdAaaOpEnvImpl;
import com.me.fdaaa.op.FdAaaOpUtil;
import com.me.mdm.server.util.MDMFeatureParamsHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

import javax.servlet.AsyncContext;

public class FDAAAMdmopImpl<T extends MDMOpAsyncContextAuthorizer,V extends GroupingKey> extends FdAaaOpEnvImpl<T,V> implements FdAaaMdmEnvImpl<T, T,V> {

    // Modules Handling
    private FdAaaModuleType[] totalModuleAr = null;
    /**
     * Filled on the first call that finds MDM modules; while it stays empty, each call reads the
     * parent list again.
     */
    private final HashSet<FdAaaModuleType> totalModuleList = new HashSet<>();

    /**
     * @param forUnifiedFilter Boolean
     * @return Modules used by FdAAA
     */
    @Override
    public FdAaaModuleType[] getModules(boolean forUnifiedFilter) {
        // Cached once the MDM modules are in the list, so later changes to the module set do not
        // show up in this array. Until then the parent list is read again on each call.
        if (totalModuleAr == null || totalModuleList.isEmpty()) {
            Set<FdAaaModuleType> modulesList = getModulesList();
            totalModuleAr = modulesList.toArray(new FdAaaModuleType[0]);
        }
        return totalModuleAr;
    }
    /**
     * @return Modules used by FdAAA
     */
    @Override
    public Set<FdAaaModuleType> getModulesList() {
        // When no MDM modules are available, the parent's set is returned without being cached, so
        // the next call tries again.
        if (totalModuleList.isEmpty()) {
            FDAAAutil.REGEX_LOGGER.log(Level.INFO, "TOTAL_MODULE_LIST is empty");
            FdAaaMdmModule[] mdmModules = FdaaaMdmUtil.getInstance().getMdmFdModules();
            if(mdmModules == null){
                return super.getModulesList();
            }
            // The union of parent and MDM modules is kept; because this is a HashSet, a module
            // present in both appears once.
            totalModuleList.addAll(super.getModulesList());
            FDAAAutil.REGEX_LOGGER.log(Level.INFO, "TOTAL_MODULE_LIST : {0}", totalModuleList);
            totalModuleList.addAll(Arrays.asList(mdmModules));
            FDAAAutil.REGEX_LOGGER.log(Level.INFO, "TOTAL_MODULE_LIST : {0}", totalModuleList);
        }
        return totalModuleList;
    }

    @Override
    public T getAsyncContextAuthorizer(AsyncContext asyncContext,Long requestedAt,Long loginId) {
        // Always creates a plain MDMOpAsyncContextAuthorizer; the cast to T is unchecked.
        return (T)new MDMOpAsyncContextAuthorizer(loginId,asyncContext,requestedAt);
    }
    /**
     * Collects each request's UDID and token, queries the matching device rows in one round trip
     * and hands them to processDoResponse. An empty list skips the query, so dobj stays null.
     */
    private List<T> doGroupAuthentication(List<T> asyncContextAuthorizerList) throws DataAccessException {
        DataObject dobj = null;
        //udidList
        final StringBuilder sb = new StringBuilder();
        // The sets drop repeated values; the third set holds each submitted "udid|token" pair.
        final Set<String> udidList = new HashSet<>();
        final Set<String> tokenList = new HashSet<>();
        final Set<String> deviceAuthConcatFilter = new HashSet<>();
        for (T authorizer : asyncContextAuthorizerList) {
            final String deviceUdid = authorizer.getDeviceUDID();
            final String deviceToken = authorizer.getDeviceToken();
            udidList.add(deviceUdid);
            tokenList.add(deviceToken);
            // Clears the shared builder so each pair string starts empty.
            sb.setLength(0);
            sb.append(deviceUdid).append("|").append(deviceToken);
            deviceAuthConcatFilter.add(sb.toString());
        }
        if (!udidList.isEmpty() && !tokenList.isEmpty()) {
            // Each list is matched on its own, which lets any cross pairing through: UDIDs {A,B}
            // with tokens {x,y} also match A with y.
            Criteria queryCri = FDAAAutil.getCriForStrList(udidList, Column.getColumn("ManagedDevice", "UDID")).and(FDAAAutil.getCriForStrList(tokenList, Column.getColumn("DeviceToken", "TOKEN_ENCRYPTED")));
            // With one UDID or one token, the cross product equals the submitted pairs, so the
            // concatenated filter is added only when both lists hold more than one value.
            if (udidList.size() > 1 && tokenList.size() > 1) {
                final Column udidCol = Column.getColumn("ManagedDevice", "UDID");
                final Column tokenCol = Column.getColumn("DeviceToken", "TOKEN_ENCRYPTED");
                // Builds udid + "|" + token in the database and filters it against the submitted
                // pair strings, so in the example only A|x and B|y remain.
                Column concatCol = Column.createFunction(FDAAAutil.getConcatType(), new Object[]{udidCol, "|", tokenCol});
                concatCol.setDataType("CHAR");
                queryCri = queryCri.and(new Criteria(concatCol, deviceAuthConcatFilter.toArray(new String[0]), 8));
            }
            SelectQuery query = new SelectQueryImpl(Table.getTable("DeviceToken"));
            // Joins go from token to enrollment request to managed device, the same chain
            // processDoResponse follows back.
            query.addJoin(new Join("DeviceToken", "EnrollmentRequestToDevice", new String[]{"ENROLLMENT_REQUEST_ID"}, new String[]{"ENROLLMENT_REQUEST_ID"}, 2));
            query.addJoin(new Join("EnrollmentRequestToDevice", "ManagedDevice", new String[]{"MANAGED_DEVICE_ID"}, new String[]{"RESOURCE_ID"}, 2));
            query.setCriteria(queryCri);
            // The join keys are selected so the returned DataObject holds rows from all three
            // tables for the lookups in processDoResponse.
            query.addSelectColumn(Column.getColumn("ManagedDevice", "UDID"));
            query.addSelectColumn(Column.getColumn("ManagedDevice", "RESOURCE_ID"));
            query.addSelectColumn(Column.getColumn("DeviceToken", "TOKEN_ENCRYPTED"));
            query.addSelectColumn(Column.getColumn("DeviceToken", "ENROLLMENT_REQUEST_ID"));
            query.addSelectColumn(Column.getColumn("EnrollmentRequestToDevice", "MANAGED_DEVICE_ID"));
            query.addSelectColumn(Column.getColumn("EnrollmentRequestToDevice", "ENROLLMENT_REQUEST_ID"));
            dobj =  FdAaaOpUtil.get(query, FdaaaOpType.AUTHENTICATE);
        }
        return processDoResponse(dobj, asyncContextAuthorizerList);
    }

    @Override
    public BatchProcessor<T, T, V> getAuthenticationBatchProcessor(BatchProcessor.Builder<T, T, V> builder) {
        // Each batch is handed to doGroupAuthentication and its result is returned.
        return new BatchProcessor<T, T, V>(builder){

            @Override
            protected List<T> doBatchProcessing(BatchObject<T, V> batchObject, List<T> asyncContextAuthorizerList) throws Exception {
                return FDAAAMdmopImpl.this.doGroupAuthentication(asyncContextAuthorizerList);
            }
        };
    }

    @Override
    public boolean isFdaaUtilLogsEnabled() {
        String featureName = "FDAAA_UTIL_LOG";
        Boolean featureEnabled = false;
        MDMFeatureParamsHandler.getInstance();
        final HashMap<String, String> mdmFeatureParamsHash = MDMFeatureParamsHandler.getMDMFeatureParametersFromCache();
        if (mdmFeatureParamsHash.containsKey(featureName)) {
            featureEnabled = String.valueOf(mdmFeatureParamsHash.get(featureName)) != null && String.valueOf(mdmFeatureParamsHash.get(featureName)).equals("true");
        }
        // true only when the cached MDM feature parameter is present and equals "true" exactly
        // (case-sensitive); a missing key gives false.
        return featureEnabled;    }

    @Override
    public boolean isDebuggingLogsEnabled() {
        String featureName = "FDAAA_DEBUG_LOGGING";
        Boolean featureEnabled = false;
        MDMFeatureParamsHandler.getInstance();
        final HashMap<String, String> mdmFeatureParamsHash = MDMFeatureParamsHandler.getMDMFeatureParametersFromCache();
        if (mdmFeatureParamsHash.containsKey(featureName)) {
            featureEnabled = String.valueOf(mdmFeatureParamsHash.get(featureName)) != null && String.valueOf(mdmFeatureParamsHash.get(featureName)).equals("true");
        }
        // Follows the same rule as isFdaaUtilLogsEnabled, for the debug-logging flag.
        return featureEnabled;    }

    @Override
    public ThreadPoolExecutorModel[] getExecutorModels() {
        // Three pools are used, for the init, authenticate and authorize stages.
        return new ThreadPoolExecutorModel[]{FdAaaTpeId.getInstance().init, FdAaaTpeId.getInstance().authenticate, FdAaaTpeId.getInstance().authorize};
    }

    // Matches each request against the queried device rows and keeps the authenticated ones
    private List<T> processDoResponse(DataObject dobj, List<T> asyncContextAuthorizerList) throws DataAccessException {
        List<T> authenticatedRequests = new ArrayList();// authenticated context
        for (T authorizer : asyncContextAuthorizerList) {
            Long deviceResId = null;
            boolean authenticated = false;
            String deviceUDID = authorizer.getDeviceUDID();
            String deviceToken = authorizer.getDeviceToken();
            String doDeviceUDID = null;
            String doDeviceToken = null;
            // A request with an empty UDID or token skips the lookup and is not marked here.
            if (!DmjUtil.isStringEmpty(deviceUDID) && !DmjUtil.isStringEmpty(deviceToken)) {
                // The first ManagedDevice row with the request's UDID is taken, then its
                // enrollment row, then the token row for that enrollment.
                Row managedDeviceRow = dobj.getRow("ManagedDevice", new Criteria(Column.getColumn("ManagedDevice", "UDID"), deviceUDID, 0));
                if (managedDeviceRow != null) {
                    deviceResId = managedDeviceRow.getLong("RESOURCE_ID");
                    Row enrollmentRequestToDeviceRow = dobj.getRow("EnrollmentRequestToDevice", new Criteria(Column.getColumn("EnrollmentRequestToDevice", "MANAGED_DEVICE_ID"), deviceResId, 0));
                    Row deviceTokenRow = dobj.getRow("DeviceToken", new Criteria(Column.getColumn("DeviceToken", "ENROLLMENT_REQUEST_ID"), enrollmentRequestToDeviceRow.getLong("ENROLLMENT_REQUEST_ID"), 0));
                    doDeviceUDID = managedDeviceRow.getString("UDID");
                    doDeviceToken = deviceTokenRow.getString("TOKEN_ENCRYPTED");
                    // Set as soon as a device row exists; authenticate then gets the stored UDID
                    // and token, and isAuthenticated below makes the final decision.
                    authenticated = true;
                }
            }
            if (authenticated) {
                authorizer.setDeviceResId(deviceResId);
                authorizer.authenticate(doDeviceUDID, doDeviceToken);
            }
            if (authorizer.isAuthenticated()) {
                authenticatedRequests.add(authorizer);
            } else {//not enough data to process(authentication)
                // Failed requests are completed at once, so only authenticated ones go on to
                // authorization.
                authorizer.complete();
            }
        }
        return authenticatedRequests;
    }

}
