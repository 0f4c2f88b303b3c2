/*
 * Carries one servlet AsyncContext through the checks of a file request. initialize resolves the
 * request path and the module. Callers then set the authenticated and authorized flags and stamp
 * the timing fields. complete turns the two flags into an HTTP status. An AtomicBoolean lets only
 * the first completion act, so any later complete or completeAsyncContext call does nothing.
 * getRequestTrace and toJson report the request's state for logging.
 */
package com.me.fdaaa.core.serve;

import com.adventnet.iam.security.SecurityUtil;
import com.me.dmj.core.serialize.JsonType;
import com.me.dmj.core.util.DmjUtil;
import com.me.fdaaa.core.FDAAAutil;
import com.me.fdaaa.core.FdAaaUnifiedAuthenticationHandler;
import com.me.fdaaa.core.FdaaaModuleSearchResult;
import com.me.fdaaa.core.GroupingKey;
import com.me.fdaaa.core.factory.FDAAAmoduleAPI;
import com.me.fdaaa.core.factory.FdAaaModuleType;
import com.me.fdaaa.core.factory.FdaaaFactoryProvider;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.servlet.AsyncContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

/**
 * The state of one file request while it passes Initialize, Authenticate and Authorize. It is
 * answered exactly once.
 */
public abstract class AsyncContextAuthorizer implements JsonType {

    private final AsyncContext asyncContext;
    protected final HttpServletRequest request;
    protected final HttpServletResponse response;
    /**
     * Supplied by the creator and never changed; only getRequestTrace and toJson read it.
     */
    private final Long requestedAt;
    protected Long loginId;
    protected Long deviceResId;
    protected FdAaaModuleType module;
    protected String requestPath;
    /**
     * Set only by initialize from a module search result. When it is true and the request is
     * authorized, complete() leaves the answer to the code that serves the file.
     */
    protected boolean isServeFromAppServer = false;
    /**
     * Volatile so that a flag set on one thread is visible to the thread that later calls
     * complete.
     */
    private volatile boolean authenticated = false;
    private volatile boolean authorized = false;
    /**
     * Lets exactly one of complete(int) or completeAsyncContext act, through compareAndSet.
     */
    private final AtomicBoolean completed = new AtomicBoolean(false);

    /**
     * Epoch milliseconds written by the setters below; each stays null until its setter is called.
     */
    private Long initQueueAddedAt, initializeStartedAt, initializeFinishedAt;
    private Long authenQueueAddedAt, authenticateStartedAt, authenticateFinishedAt;
    private Long authorizeQueueAddedAt, authorizeStartedAt, authorizeFinishedAt;

    protected AsyncContextAuthorizer(FdAaaModuleType module, Long loginId, AsyncContext asyncContext, Long requestedAt) {
        this.module = module;
        this.loginId = loginId;
        this.asyncContext = asyncContext;
        this.requestedAt = requestedAt;
        this.request = (HttpServletRequest) asyncContext.getRequest();
        this.response = (HttpServletResponse) asyncContext.getResponse();
        // Every request gets the timeOut of the FDAAAutil singleton as its async timeout.
        asyncContext.setTimeout(FDAAAutil.getInstance().timeOut);
    }

    public AsyncContext getAsyncContext() {
        return asyncContext;
    }

    public HttpServletRequest getRequest() {
        return request;
    }

    public HttpServletResponse getResponse() {
        return response;
    }

    public String getRequestPath() {
        return requestPath;
    }

    public FdAaaModuleType getModule() {
        return module;
    }

    public Long getLoginId() {
        return loginId;
    }

    public Long getDeviceResId() {
        return deviceResId;
    }

    /**
     * @return the implementation of the module, null when none is registered for it
     */
    public FDAAAmoduleAPI setModule(FdAaaModuleType module) {
        // Records the module even when no implementation is registered for it, so getModule
        // reflects it whatever is returned.
        this.module = module;
        return FdaaaFactoryProvider.getFDAAAmoduleImpl(module);
    }

    protected abstract GroupingKey getAuthenticationGroupingKey();

    protected abstract GroupingKey getAuthorizationGroupingKey();

    /**
     * Maps the normalized request uri, already held in requestPath, to the path of the file.
     */
    protected String getActualRequestPath(String requestPath) {
        return requestPath;
    }

    /**
     * Takes the path and the module of the request: from the unified filter's match when there is
     * one, otherwise by matching the path here.
     */
    public AsyncContextAuthorizer initialize() throws Exception {
        // The uri is read through the security wrapper and then passed to getActualRequestPath,
        // which subclasses may override; by default the path is unchanged.
        requestPath = SecurityUtil.getRequestURI(DmjUtil.getInstance().getSecurityRequestWrapper(request));
        requestPath = getActualRequestPath(requestPath);
        // A result already stored under FDAAA_MODULE_SR is reused. Any other value, including
        // null, falls back to matchModule with the path and the type parameter.
        Object searchResult = request.getAttribute("FDAAA_MODULE_SR");
        FdaaaModuleSearchResult fmsr = searchResult instanceof FdaaaModuleSearchResult
                ? (FdaaaModuleSearchResult) searchResult
                : FdAaaUnifiedAuthenticationHandler.matchModule(requestPath, "", request.getParameter("type"));
        // When nothing matches, module and isServeFromAppServer keep their values from the
        // constructor and the field defaults.
        if (fmsr != null) {
            module = fmsr.getModuleType();
            isServeFromAppServer = fmsr.getServeFromAppServer();
        }
        return this;
    }

    public boolean isCompleted() {
        return completed.get();
    }

    public boolean isAuthenticated() {
        return authenticated;
    }

    public void markAuthenticated() {
        authenticated = true;
    }

    public void markAuthorized() {
        authorized = true;
    }

    /**
     * The mime type is not used here; only the flag is set.
     */
    public void markAuthorized(String mimeType) {
        markAuthorized();
    }

    /**
     * Answers 200 when authorized, 403 when only authenticated and 401 otherwise. A file being
     * served from the application server is answered by the serving thread instead.
     */
    public void complete() {
        // Returns without completing, so isCompleted stays false until the serving code calls
        // complete(int) or completeAsyncContext.
        if (isServeFromAppServer && authorized) {
            return;
        }
        // Authorized gives 200 whatever authenticated holds. Authenticated but not authorized
        // gives 403. Neither gives 401.
        complete(authorized ? HttpServletResponse.SC_OK : authenticated ? HttpServletResponse.SC_FORBIDDEN : HttpServletResponse.SC_UNAUTHORIZED);
    }

    public void complete(int status) {
        // Only the first caller gets through; a repeat call finds the flag already true and leaves
        // the response alone.
        if (completed.compareAndSet(false, true)) {
            try {
                response.setStatus(status);
                asyncContext.complete();
            } finally {
                // Runs in finally, so the environment hook is told even if setStatus or complete
                // throws. Its flag is true for any status of 400 or more: 401 and 403 count as
                // errors, 200 does not.
                FdaaaFactoryProvider.getFdEnv().handleCompleteAsyncContext(this, status >= HttpServletResponse.SC_BAD_REQUEST);
            }
        }
    }

    /**
     * Ends the request with the response as written so far.
     */
    public void completeAsyncContext() {
        // Unlike complete(int), this sets no status and skips the environment hook. It still
        // claims the flag, so a later complete(int) does nothing.
        if (completed.compareAndSet(false, true)) {
            asyncContext.complete();
        }
    }

    /**
     * Each setter overwrites its field with the current time, so a repeated call keeps only the
     * latest stamp.
     */
    public void setInitQueueAddedAt() {
        initQueueAddedAt = System.currentTimeMillis();
    }

    public void setInitializeStartedAt() {
        initializeStartedAt = System.currentTimeMillis();
    }

    public void setInitializeFinishedAt() {
        initializeFinishedAt = System.currentTimeMillis();
    }

    public void setAuthenQueueAddedAt() {
        authenQueueAddedAt = System.currentTimeMillis();
    }

    public void setAuthenticateStartedAt() {
        authenticateStartedAt = System.currentTimeMillis();
    }

    public void setAuthenticateFinishedAt() {
        authenticateFinishedAt = System.currentTimeMillis();
    }

    public void setAuthorizeQueueAddedAt() {
        authorizeQueueAddedAt = System.currentTimeMillis();
    }

    public void setAuthorizeStartedAt() {
        authorizeStartedAt = System.currentTimeMillis();
    }

    public void setAuthorizeFinishedAt() {
        authorizeFinishedAt = System.currentTimeMillis();
    }

    /**
     * toString uses this, so logging the object prints the uri, requestedAt, loginId and module,
     * but not the timings that toJson gives.
     */
    public String getRequestTrace() {
        StringBuilder sb = new StringBuilder();
        FDAAAutil.sameLineAppend(sb, "uri", request.getRequestURI());
        FDAAAutil.sameLineAppend(sb, "requestedAt", requestedAt);
        FDAAAutil.sameLineAppend(sb, "loginId", loginId);
        FDAAAutil.sameLineAppend(sb, "module", module);
        return sb.toString();
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        // requestPath is still null here if initialize has not run.
        FDAAAutil.append(json, "requestPath", requestPath);
        FDAAAutil.append(json, "module", module);
        FDAAAutil.append(json, "loginId", loginId);
        FDAAAutil.append(json, "deviceResId", deviceResId);
        FDAAAutil.append(json, "authenticated", authenticated);
        FDAAAutil.append(json, "authorized", authorized);
        FDAAAutil.append(json, "requestedAt", requestedAt);
        FDAAAutil.append(json, "initQueueAddedAt", initQueueAddedAt);
        FDAAAutil.append(json, "initializeStartedAt", initializeStartedAt);
        FDAAAutil.append(json, "initializeFinishedAt", initializeFinishedAt);
        FDAAAutil.append(json, "authenQueueAddedAt", authenQueueAddedAt);
        FDAAAutil.append(json, "authenticateStartedAt", authenticateStartedAt);
        FDAAAutil.append(json, "authenticateFinishedAt", authenticateFinishedAt);
        FDAAAutil.append(json, "authorizeQueueAddedAt", authorizeQueueAddedAt);
        FDAAAutil.append(json, "authorizeStartedAt", authorizeStartedAt);
        FDAAAutil.append(json, "authorizeFinishedAt", authorizeFinishedAt);
        return json;
    }

    @Override
    public String toString() {
        return getRequestTrace();
    }
}
