/*
 * Provides the file-download authorization side of the MDM on-premise environment, together with
 * helpers that turn a request path into an internal reverse-proxy path, a file id and a file path.
 * doGroupAuthorization builds an AuthorizationBatchProcessor whose login and device hooks call
 * this class's methods of the same names, so behaviour changed there also changes batch
 * authorization. Both the processor and getFdaaaUtilInstance use the FdAaaOpUtil singleton.
 */
package com.me.fdaaa.mdmop;

import com.adventnet.ds.query.SelectQuery;
import com.adventnet.persistence.DataObject;
import com.me.devicemanagement.framework.server.certificate.SSLCertificateUtil;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.fdaaa.core.FDAAAutil;
import com.me.fdaaa.core.GroupingKey;
import com.me.fdaaa.core.asynch.BatchProcessor;
import com.me.fdaaa.core.serve.AsyncContextAuthorizer;
import com.me.fdaaa.core.serve.AuthorizationBatchProcessor;
import com.me.fdaaa.mdm.FDAAAMdmImpl;
import com.me.fdaaa.op.FdAaaOpUtil;

import java.io.File;
import java.util.List;
import java.util.Set;

public abstract class FDAAAMdmopApi<T extends MDMOpAsyncContextAuthorizer,V extends GroupingKey> extends FDAAAMdmopImpl<T,V> implements FDAAAMdmImpl<T,V> , MDMOPfileMigrationAPI<T,V>{

    @Override
    public final BatchProcessor<T, T, V> doGroupAuthorization(BatchProcessor.Builder<T, T, V> builder) {
        // Each call is qualified with FDAAAMdmopApi.this because the anonymous class declares
        // methods with the same names; an unqualified call would call the override itself and
        // recurse without end.
        return new AuthorizationBatchProcessor<T,V>(builder){

            @Override
            protected FDAAAutil getFdaaaUtil() {
                return FdAaaOpUtil.getInstance();
            }

            @Override
            protected void authorizeLoginToFileDwnlds(DataObject dobj, List<T> asyncContextAuthorizerList) {
                FDAAAMdmopApi.this.authorizeLoginToFileDwnlds(dobj, asyncContextAuthorizerList);
            }

            @Override
            protected SelectQuery getLoginUserAuthorizationQuery(Set<Long> loginIdList, Set<Long> fileIDList, Set<String> loginConcatFilters) {
                return FDAAAMdmopApi.this.getLoginUserAuthorizationQuery(loginIdList, fileIDList, loginConcatFilters);
            }

            @Override
            protected void authorizeDeviceToFileDwnlds(DataObject dobj, List<T> asyncContextAuthorizerList) {
                FDAAAMdmopApi.this.authorizeDeviceToFileDwnlds(dobj, asyncContextAuthorizerList);
            }

            @Override
            protected SelectQuery getAgentAuthorizationQuery(Set<Long> deviceResIdList, Set<Long> fileIDList, Set<String> deviceConcatFilters) {
                return FDAAAMdmopApi.this.getAgentAuthorizationQuery(deviceResIdList, fileIDList, deviceConcatFilters);
            }
        };
    }


    /**
     *  Reverse Proxy path for serving Files
     * @param requestPath
     * @return revProxy
     */
    @Override
    public String getInternalRedirectPath(String requestPath) {
        // Stays null when the web server name matches none of the branches below.
        String internalURI = null;
        if("apache".equalsIgnoreCase(SSLCertificateUtil.webServerName)){ // reverseProxy on Apache
            // On Apache the request path is appended to the utility's internal base path.
            internalURI = FdAaaOpUtil.getInstance().internalBasePath + requestPath;
        } else if("nginx".equalsIgnoreCase(SSLCertificateUtil.webServerName) || "nginxCustom".equalsIgnoreCase(SSLCertificateUtil.webServerName)){ // reverseProxy on Nginx
            // On Nginx the path goes under agent-files; on Windows File.separator is a backslash,
            // so this gives "\agent-files/x" before the replace below.
            internalURI =  File.separator + "agent-files" + requestPath;
        }
        // Turns any backslash into a forward slash, so "\agent-files/x" becomes "/agent-files/x"
        // whatever the platform separator.
        internalURI = internalURI.replace("\\", "/");
        return internalURI;
    }

    /**
     * Based on the request path only fetching the FileID
     * @param authorizer
     * @return FileID
     */
    @Override
    public Long getFileId(T authorizer) {
        // Only the request path is used: it is split into parts and the file id is read from them
        // by the overload.
        String [] splitRequestUri = getSplitStr(authorizer.getRequestPath());
        return getFileId(splitRequestUri);
    }

    @Override
    public boolean needsLoginUserCustomerMappingJoin(){
        // The extra join to the customer mapping is asked for only when the install runs in MSP
        // mode.
        return CustomerInfoUtil.getInstance().isMSP();
    }
    public boolean needsRedirectAuth() {
        return false;
    }

    @Override
    public FDAAAutil getFdaaaUtilInstance() {
        return FdAaaOpUtil.getInstance();
    }
    @Override
    public Object getKey(GroupingKey key) {
        return null;
    }
    /**
     * @param context
     * @return FilePath
     */
    @Override
    public String getFilePath(AsyncContextAuthorizer context) {
        // The request path is returned unchanged as the file path.
        return context.getRequestPath();
    }
    
}
