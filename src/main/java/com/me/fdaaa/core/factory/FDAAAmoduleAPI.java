package com.me.fdaaa.core.factory;

import com.me.fdaaa.core.FDAAAutil;
import com.me.fdaaa.core.GroupingKey;
import com.me.fdaaa.core.asynch.BatchProcessor;
import com.me.fdaaa.core.serve.AsyncContextAuthorizer;

import javax.servlet.http.HttpServletResponse;

/**
 * The implementation of one module: it authorizes the module's requests in batches, names where
 * its files are served from and migrates them.
 */
public interface FDAAAmoduleAPI<T extends AsyncContextAuthorizer, V extends GroupingKey> {

    BatchProcessor<T, T, V> doGroupAuthorization(BatchProcessor.Builder<T, T, V> builder);

    /**
     * The web server's internal path of the requested file.
     */
    String getInternalRedirectPath(String requestPath);

    Long getFileId(T authorizer);

    boolean needsLoginUserCustomerMappingJoin();

    FDAAAutil getFdaaaUtilInstance();

    Object getKey(GroupingKey key);

    String getFilePath(AsyncContextAuthorizer context);

    void migrate();

    /**
     * Serves the file from the application server. By default there is nothing to serve, so the
     * request is just completed.
     */
    default void serveFileAsynchronously(T asyncContextAuthorizer) {
        asyncContextAuthorizer.complete(HttpServletResponse.SC_OK);
    }
}
