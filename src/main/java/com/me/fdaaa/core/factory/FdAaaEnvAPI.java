/*
 * Sets up the environment hooks for the asynchronous request pipeline. dispatch switches the
 * current servlet request into async mode, wraps it in an authorizer that the implementation
 * builds, and hands it to the Initialize step. Implementations supply the executor models, the
 * batch processor used to authenticate grouped requests, the module lists and the logging
 * switches. The default methods give permissive or empty fallbacks. The type parameters tie
 * together the authorizer types the batch processor handles and the grouping key used to batch
 * requests.
 */
package com.me.fdaaa.core.factory;

import com.adventnet.iam.security.SecurityUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.dmj.core.asynch.ThreadPoolExecutorModel;
import com.me.fdaaa.core.FDAAAutil;
import com.me.fdaaa.core.GroupingKey;
import com.me.fdaaa.core.asynch.BatchProcessor;
import com.me.fdaaa.core.serve.AsyncContextAuthorizer;
import com.me.fdaaa.core.serve.Initialize;

import java.util.Set;
import java.util.logging.Level;
import java.util.regex.Pattern;

import javax.servlet.AsyncContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface FdAaaEnvAPI<T extends AsyncContextAuthorizer, U extends AsyncContextAuthorizer, V extends GroupingKey> {
    ThreadPoolExecutorModel[] getExecutorModels();
    /**
     * requestedAt is the caller's timestamp and is passed through to the authorizer. On failure,
     * cleanup depends on how far setup got. Once an authorizer exists, it is completed through
     * that authorizer. If only the async context was started, a 500 status is set and the context
     * is completed directly. If startAsync itself failed, nothing more than the log happens.
     */
    default void dispatch(HttpServletResponse response, Long requestedAt) {
        T aca = null;
        AsyncContext asyncContext = null;
        try {
            HttpServletRequest request = SecurityUtil.getCurrentRequest();
            // Marks the request as async-capable for the Tomcat container, so that startAsync
            // below is allowed even when the servlet is not declared async.
            request.setAttribute("org.apache.catalina.ASYNC_SUPPORTED", true);
            asyncContext = request.startAsync(request, response);
            Long loginId = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
            aca = getAsyncContextAuthorizer(asyncContext, requestedAt, loginId);
            FDAAAutil.LOGGER.log(Level.INFO, "RequestTrace : {0}", aca.getRequestTrace());
            // On success this method never completes the async context, so the response stays open
            // for the pipeline steps that follow.
            Initialize.getInstance().process(aca);
        } catch (Exception ex) {
            FDAAAutil.LOGGER.log(Level.SEVERE, "FileServlet,doGet", ex);
            if (aca != null) {
                try {
                    aca.complete();
                } catch (Exception ex1) {
                    FDAAAutil.LOGGER.log(Level.SEVERE, null, ex1);
                }
            } else if (asyncContext != null) {
                try {
                    response.setStatus(500);
                    asyncContext.complete();
                } catch (Exception ex1) {
                    FDAAAutil.LOGGER.log(Level.SEVERE, null, ex1);
                }
            }
        }
    }

    T getAsyncContextAuthorizer(AsyncContext ctx, Long reqAt, Long loginId) throws Exception;
    BatchProcessor<T, U, V> getAuthenticationBatchProcessor(BatchProcessor.Builder<T, U, V> builder) throws Exception;
    /**
     * The default returns isAppServerPattern unchanged and leaves the type builder untouched; only
     * overrides can use it.
     */
    default boolean isQparamTobeAppended(boolean isAppServerPattern, StringBuilder type) {
        return isAppServerPattern;
    }
    FdAaaModuleType[] getModules(boolean forUnifiedFilter);
    Set<FdAaaModuleType> getModulesList();
    default boolean isBatchedModeOn() {
        return true;
    }
    /**
     * A null return means no generic-module pattern is supplied.
     */
    default Pattern getGenModulePattern(boolean isAppServerPattern) { return null; }
    boolean isDebuggingLogsEnabled();
    boolean isFdaaUtilLogsEnabled();
    /**
     * The default lets every method and type parameter pass.
     */
    default boolean isMethodAndParamCheckPassForNonAppServerPattern(String method, String typeParam) {
        return true;
    }
    /**
     * The default does nothing, whether or not the request had an error.
     */
    default void handleCompleteAsyncContext(U asyncContextAuthorizer,boolean hasError){}
    default void handleBatchCompleteLog(Integer batchSize, Long batchDuration, boolean batchCompleteLogSet) {}
}
