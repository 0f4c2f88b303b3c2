/*
 * Adds authorization to the generic batch loop. doBatchProcessing splits a drained batch by
 * whether each request has a loginId. It collects the ids and file ids into an
 * AuthorizationListHolder and runs the subclass's login and device queries through FDAAAutil.get
 * with FdaaaOpType.AUTHORIZE. The subclass's authorize methods mark the requests that pass. The
 * whole input list is returned, so the step receives every request, including ones already
 * completed here.
 */
package com.me.fdaaa.core.serve;

import com.adventnet.ds.query.SelectQuery;
import com.adventnet.persistence.DataObject;
import com.me.fdaaa.core.AuthorizationListHolder;
import com.me.fdaaa.core.FDAAAutil;
import com.me.fdaaa.core.FdaaaOpType;
import com.me.fdaaa.core.GroupingKey;
import com.me.fdaaa.core.asynch.BatchObject;
import com.me.fdaaa.core.asynch.BatchProcessor;
import com.me.fdaaa.core.factory.FdaaaFactoryProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

/**
 * Authorizes a batch of one module with at most two queries: one for the login requests and one
 * for the device requests. Requests left unauthorized are answered when Authorize closes the
 * batch.
 */
public abstract class AuthorizationBatchProcessor<T extends AsyncContextAuthorizer, V extends GroupingKey> extends BatchProcessor<T, T, V> {

    protected AuthorizationBatchProcessor(BatchProcessor.Builder<T, T, V> builder) {
        super(builder);
    }

    protected abstract FDAAAutil getFdaaaUtil();

    protected abstract void authorizeLoginToFileDwnlds(DataObject dobj, List<T> asyncContextAuthorizerList);

    protected abstract SelectQuery getLoginUserAuthorizationQuery(Set<Long> loginIdList, Set<Long> fileIDList, Set<String> loginConcatFilters);

    protected abstract void authorizeDeviceToFileDwnlds(DataObject dobj, List<T> asyncContextAuthorizerList);

    protected abstract SelectQuery getAgentAuthorizationQuery(Set<Long> deviceResIdList, Set<Long> fileIDList, Set<String> deviceConcatFilters);

    @Override
    protected List<T> doBatchProcessing(BatchObject<T, V> batchObject, List<T> asyncContextAuthorizerList) throws Exception {
        AuthorizationListHolder.Builder builder = AuthorizationListHolder.newBuilder();
        List<T> loginRequests = new ArrayList<>();
        List<T> deviceRequests = new ArrayList<>();
        for (T t : asyncContextAuthorizerList) {
            Long fileId;
            // A request whose file id cannot be found is answered at once by complete(). Being
            // unauthorized, it gets 403 or 401, and it joins neither list.
            try {
                fileId = FdaaaFactoryProvider.getFDAAAmoduleImpl(t.getModule()).getFileId(t);
            } catch (Exception e) {
                FDAAAutil.LOGGER.log(Level.SEVERE, null, e);
                t.complete();
                continue;
            }
            // A request with a loginId is checked as a login request even if it also has a
            // deviceResId; only requests without one are checked by device.
            if (t.loginId != null) {
                builder.addLoginRequest(t.loginId, fileId);
                loginRequests.add(t);
            } else {
                builder.addDeviceRequest(t.deviceResId, fileId);
                deviceRequests.add(t);
            }
        }
        AuthorizationListHolder holder = builder.build();
        // Each query is built and run only when its list has requests. A batch of only device
        // requests costs one query, and a batch with no requests costs none.
        if (!loginRequests.isEmpty()) {
            SelectQuery query = getLoginUserAuthorizationQuery(holder.getLoginIdList(), holder.getFileIDList(), holder.getLoginConcatFilters());
            authorizeLoginToFileDwnlds(getFdaaaUtil().get(batchObject, query, FdaaaOpType.AUTHORIZE), loginRequests);
        }
        if (!deviceRequests.isEmpty()) {
            SelectQuery query = getAgentAuthorizationQuery(holder.getDeviceResIdList(), holder.getFileIDList(), holder.getDeviceConcatFilters());
            authorizeDeviceToFileDwnlds(getFdaaaUtil().get(batchObject, query, FdaaaOpType.AUTHORIZE), deviceRequests);
        }
        return asyncContextAuthorizerList;
    }
}
