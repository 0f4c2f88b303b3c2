/*
 * Checks credentials on requests for downloadable files, then hands each file either to nginx
 * through an X-Accel-Redirect header or to the module's asynchronous file server. initialize
 * accepts a device UDID with its encapiKey, an existing login ID, or an authorization-header token
 * resolved to a login ID. A request with none of these can be redirected with a 307 to a
 * single-use /mdm/sfd/ path, whose original path is kept in a map shared between requests. When
 * that path arrives, getActualRequestPath puts the stored path back. A background task drops
 * entries left unused past their window.
 */
package com.me.fdaaa.mdmop;

import com.adventnet.iam.security.SecurityRequestWrapper;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.admin.AbstractAuthenticationKeyHandler;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.certificate.SSLCertificateUtil;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.devicemanagement.onpremise.server.authentication.APIKeyUtil;
import com.me.dmj.core.NatModel;
import com.me.dmj.core.asynch.AsyncExecReq;
import com.me.dmj.core.asynch.ExecutionService;
import com.me.dmj.core.asynch.ThreadPoolExecutorModel;
import com.me.dmj.core.factory.DmFactoryProvider;
import com.me.dmj.core.factory.DmSingletonIndicator;
import com.me.dmj.core.util.DmjUtil;
import com.me.fdaaa.core.FDAAAutil;
import com.me.fdaaa.core.FdAaaThreadLocal;
import com.me.fdaaa.core.GroupingKey;
import com.me.fdaaa.core.factory.FdaaaCoreModule;
import com.me.fdaaa.core.factory.FdaaaFactoryProvider;
import com.me.fdaaa.mdm.FDAAAMdmImpl;
import com.me.fdaaa.mdm.MDMAsyncContextAuthorizer;
import com.me.fdaaa.op.FdAaaOpUtil;
import com.me.mdm.agent.servlets.DeviceRequestServlet;
import com.me.mdm.files.FileFacade;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import javax.servlet.AsyncContext;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class MDMOpAsyncContextAuthorizer extends MDMAsyncContextAuthorizer {

    /**
     * Set only by getActualRequestPath for paths under /mdm/sfd/; when true, initialize does not
     * read udid, encapiKey or the authorization header.
     */
    private boolean isSfd = false;
    /**
     * Filled from the encapiKey parameter; authenticate compares against it.
     */
    private String deviceToken;
    private String internalRedirectPath;

    /**
     * Device parameters collected in initialize for direct requests; the app module reads the
     * device API key from this map, and it stays null when isSfd is set.
     */
    private HashMap<String, String> requestMap;

    private static final String STATIC_FILE_DWNLD_PATH = "/mdm/sfd/";

    /**
     * Maps each short-lived URI to a JSON object holding genAt in milliseconds and the original
     * requestPath. A redirect is issued in one request and resolved in another, so both go through
     * the singleton lookup to reach the same map.
     */
    private static final class SfdHolder implements DmSingletonIndicator {

        private final ConcurrentHashMap<String, JSONObject> sfdRedirectMap = new ConcurrentHashMap<>();

        private static SfdHolder getInstance() {
            return (SfdHolder) DmFactoryProvider.getSingletonInstance(SfdHolder.class);
        }
    }

    public MDMOpAsyncContextAuthorizer(Long loginId, final AsyncContext asyncContext, final Long requestedAt) {
        super(FdaaaCoreModule.GENERIC_MODULE, loginId, asyncContext, requestedAt);
    }

    public HashMap<String, String> getRequestMap() {
        return requestMap;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    /**
     * Marks the request authenticated only when both values match those read in initialize; a null
     * deviceUDID argument throws, while a null stored value just fails the match.
     */
    public void authenticate(final String deviceUDID, final String deviceToken) {
        if (deviceUDID.equals(this.deviceUDID) && deviceToken.equals(this.deviceToken)) {
            markAuthenticated();
        }
    }

    @Override
    protected GroupingKey getAuthenticationGroupingKey() {
        return FdAaaOpUtil.getInstance().deviceAuthenticateGroupingKey;
    }

    @Override
    protected String getActualRequestPath(String requestPath) {
        // If the stored entry is missing or expired this returns null as the path, yet isSfd is
        // still set.
        if (requestPath.startsWith(STATIC_FILE_DWNLD_PATH)) {
            requestPath = getRequestPathFromShortLivedRedirectUri();
            isSfd = true;
        }
        return requestPath;
    }

    @Override
    public MDMOpAsyncContextAuthorizer initialize() throws Exception {
        super.initialize();
        // ensure only api key based requests are passing forward
        String authToken = null;
        // For /mdm/sfd/ requests this is skipped, leaving authToken null and the credential fields
        // untouched.
        if (!isSfd) {
            deviceUDID = request.getParameter("udid");
            authToken = request.getHeader("authorization");
            deviceToken = request.getParameter("encapiKey");
            requestMap = DeviceRequestServlet.getDeviceParameterValueMap(request);
        }
        // Reads as (UDID and key both present) or loginId present. Only a login ID with neither
        // UDID nor key is marked here; a login ID with just one of them passes the check but stays
        // unmarked.
        if (!DmjUtil.isStringEmpty(deviceUDID) && !DmjUtil.isStringEmpty(deviceToken) || loginId != null) {
            // continue flow as we already have what we need
            if (DmjUtil.isStringEmpty(deviceUDID) && DmjUtil.isStringEmpty(deviceToken) && loginId != null) {
                markAuthenticated();
            }
        } else {
            // The assignment stores a token's login ID in the inherited loginId field, which
            // getAuthorizationGroupingKey later prefers. With no usable token the request gets
            // either a 307 to a short-lived path or a plain completion, and null tells the caller
            // to stop.
            if (authToken == null
                    || (loginId = getLoginIDForValidAuthToken(authToken, request.getHeader("host"))) == null) {
                FDAAAMdmopApi moduleImpl = (FDAAAMdmopApi) setModule(module);
                if (module != null && moduleImpl.needsRedirectAuth()) {
                    // redirect to a short-lived uri
                    final String shortLivedRedirectURI = getShortLivedRedirectURI();
                    response.sendRedirect(shortLivedRedirectURI);
                    complete(HttpServletResponse.SC_TEMPORARY_REDIRECT);
                    return null;
                } else {
                    complete();
                    return null;
                }
            }
            markAuthenticated();
        }
        FDAAAMdmopApi moduleImpl = (FDAAAMdmopApi) setModule(module);
        this.internalRedirectPath = moduleImpl.getInternalRedirectPath(requestPath);
        return this;
    }

    /**
     * Each entry is single use: it is removed before its age is checked, so a second request for
     * the same path finds nothing and, like a path never issued or already cleaned up, is timed
     * out.
     */
    private String getRequestPathFromShortLivedRedirectUri() {
        String jsRequestPath = null;
        final String requestUrl = requestPath;
        final JSONObject jsonObject = SfdHolder.getInstance().sfdRedirectMap.remove(requestUrl);
        final long curTime = System.currentTimeMillis();
        // The window is strict: an entry with genAt 10000 is accepted at 14999 (4999 ms) and
        // rejected at 15000. On success requestPath itself is replaced, so later checks see the
        // original path.
        if (jsonObject != null && (curTime - jsonObject.getLong("genAt")) < TimeUnit.SECONDS.toMillis(5)) {
            jsRequestPath = jsonObject.getString("requestPath");
            FDAAAutil.LOGGER.log(Level.INFO, "obtained {0} from {1}", new Object[]{jsRequestPath, requestPath});
            requestPath = jsRequestPath;
        }
        else {
            FDAAAutil.LOGGER.log(Level.SEVERE, "time out");
        }
        return jsRequestPath;
    }

    /**
     * Builds /mdm/sfd/<random UUID>_<genAt>, for example /mdm/sfd/<uuid>_1700 when genAt is 1700,
     * stores it with the current requestPath, then schedules cleanup.
     */
    private String getShortLivedRedirectURI() {
        final UUID uuid = UUID.randomUUID();
        final long genAt = System.currentTimeMillis();
        int index = -1;
        SecurityRequestWrapper srw;
        StringBuffer requestUrlBuffer = null;
        String baseUrl = null;
        String requestUrl = null;
        // A failure to locate requestPath in the full URL is logged with the intermediate values
        // and rethrown, so nothing is stored.
        try {
            srw = SyMUtil.getInstance().getSecurityRequestWrapper(request);
            requestUrlBuffer = srw.getRequestURL();
            requestUrl = requestUrlBuffer.toString();
            index = requestUrl.indexOf(requestPath);
            baseUrl = requestUrl.substring(0, index);
        } catch (final Exception e) {
            FDAAAutil.LOGGER.log(Level.SEVERE, null, e);
            FDAAAutil.LOGGER.log(Level.SEVERE, "requestUrlBuffer:{0}, requestUrl:{1}, index:{2}, baseUrl:{3}",
                    new Object[]{requestUrlBuffer, requestUrl, index, baseUrl});
            throw e;
        }
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(STATIC_FILE_DWNLD_PATH);
        stringBuilder.append(uuid);
        stringBuilder.append("_");
        stringBuilder.append(genAt);
        final String shortLivedRedirectUri = stringBuilder.toString();

        final JSONObject jsonObject = new JSONObject();
        jsonObject.put("genAt", genAt);
        jsonObject.put("requestPath", requestPath);
        // Cleanup drops only entries more than five whole seconds old, so this fresh one survives
        // it.
        SfdHolder.getInstance().sfdRedirectMap.put(shortLivedRedirectUri, jsonObject);

        cleanUp();

        FDAAAutil.LOGGER.log(Level.INFO, "redirecting {0} to {1}", new Object[]{requestPath, shortLivedRedirectUri});
        return shortLivedRedirectUri;
    }

    /**
     * Expired keys are collected first and removed afterwards; the key view of a ConcurrentHashMap
     * tolerates puts and removes while the loop runs.
     */
    private AsyncExecReq<Object> getCleanupAer(final ThreadPoolExecutorModel threadPoolExecutorModel) {
        return new AsyncExecReq<Object>(threadPoolExecutorModel) {
            @Override
            public Object processData() {
                final Set<String> toBeRemovedKeys = new HashSet<>();
                final Set<String> keys = SfdHolder.getInstance().sfdRedirectMap.keySet();
                for (final String key : keys) {
                    final JSONObject jsonObject = SfdHolder.getInstance().sfdRedirectMap.get(key);
                    // An entry used since the keys were read is already gone.
                    if (jsonObject == null) {
                        continue;
                    }
                    final long genAt = jsonObject.getLong("genAt");
                    // Age is truncated to whole seconds, so removal needs at least 6000 ms: an
                    // entry 5999 ms old gives 5 and waits for a later run, although lookups
                    // already reject it.
                    final long diffInSeconds = TimeUnit.MILLISECONDS.toSeconds((System.currentTimeMillis() - genAt));
                    if (diffInSeconds > 5) {
                        FDAAAutil.LOGGER.log(Level.WARNING, "marking {0}<->{1} for removal due to expiry before it got used", new Object[]{key, DmjUtil.getPrettyJSON(jsonObject)});
                        toBeRemovedKeys.add(key);
                    }
                }

                for (final String key : toBeRemovedKeys) {
                    SfdHolder.getInstance().sfdRedirectMap.remove(key);
                    FDAAAutil.LOGGER.log(Level.WARNING, "removing {0} from SFD_REDIRECT_MAP", key);
                }
                return null;
            }
        };
    }

    /**
     * Scheduling errors are logged and swallowed, so the redirect is still returned.
     */
    private void cleanUp() {
        try {
            ExecutionService.executeMonotonousAsynchronously(this::getCleanupAer,
                    FdAaaMdmOpTpeId.getInstance().sfdCleanUp
            );
        } catch (final Exception e) {
            FDAAAutil.LOGGER.log(Level.SEVERE, null, e);
        }
    }

    /**
     * A login ID, passed in or resolved from a token, takes precedence over a device resource ID;
     * a request with neither throws.
     */
    @Override
    public GroupingKey getAuthorizationGroupingKey() {
        if (loginId != null) {
            return FdAaaOpUtil.getInstance().loginAuthorizationGroupingKey;
        } else if (deviceResId != null) {
            return FdAaaOpUtil.getInstance().deviceAuthorizationGroupingKey;
        }
        throw new RuntimeException("invalid request");
    }

    /**
     * A non-empty MIME type becomes Content-Type with inline disposition. When not serving from
     * the app server, only web servers named nginx or nginxCustom (any case) get the
     * X-Accel-Redirect header; others receive nothing from this method.
     */
    @Override
    public void markAuthorized(final String mimeType) {
        markAuthorized();
        SecurityUtil.setCurrentRequest(request);

        if (!DmjUtil.isStringEmpty(mimeType)) {
            response.setHeader("Content-Type", mimeType);
            response.setHeader("Content-Disposition", "inline");
        }

        if (!isServeFromAppServer) {
            // on nginx, let the web server serve the file
            if ("nginxCustom".equalsIgnoreCase(SSLCertificateUtil.webServerName) || "nginx".equalsIgnoreCase(SSLCertificateUtil.webServerName)) {
                response.setHeader("X-Accel-Redirect", internalRedirectPath);
            }
        } else {
            FdaaaFactoryProvider.getFDAAAmoduleImpl(getModule()).serveFileAsynchronously(this);
        }
    }

    /**
     * Returns null for an unrecognised token or any exception, including a null host. Hosts
     * containing "8020" or the NAT HTTPS port are checked through AbstractAuthenticationKeyHandler
     * and read LOGIN_ID; others ask APIKeyUtil and map USER_ID to a login ID when status is
     * "success".
     */
    private Long getLoginIDForValidAuthToken(String authToken, String host)
    {
        Long loginID = null;
        try {
            NatModel natModel = DmjUtil.getNatModel();
            String natHttpsPort = String.valueOf(natModel.getHttpsPort());
            if (host.contains("8020") || host.contains(natHttpsPort)) {
                DataObject authDO = AbstractAuthenticationKeyHandler.getInstance().authenticateAPIKey(authToken, 101);
                if ((authDO != null) && (!authDO.isEmpty())) {
                    Row authRow = authDO.getRow("APIKeyDetails");
                    loginID = (Long) authRow.get("LOGIN_ID");
                }
            } else {
                JSONObject properties = new JSONObject();
                properties.put("API_KEY", authToken);
                JSONObject userDetails = APIKeyUtil.getNewInstance().getUserDetails(properties);
                if (String.valueOf(userDetails.get("status")).equals("success")) {
                    Long userId = userDetails.getLong("USER_ID");
                    loginID = DMUserHandler.getLoginIdForUserId(userId);
                }
            }
            FdAaaThreadLocal.get().incrementAuthenticationQueriesPerformed();
        } catch (Exception ex) {
            FDAAAutil.LOGGER.log(Level.SEVERE, "exception while validating authToken", ex);
        }
        return loginID;
    }

    @Override
    protected void validateFileExtensionBasedOnModule(FDAAAMdmImpl moduleImpl) {

        // For a resolved redirect this is the restored original path. A bad extension completes
        // the request, but the method still returns normally.
        String extension = FileFacade.getInstance().getFileExtension(requestPath);
        if (!moduleImpl.isValidFileExtension(extension)) {
            FDAAAutil.LOGGER.log(Level.SEVERE, "Trying to access unauthorised files {0} | {1}", new String[]{request.getRequestURI(), requestPath});
            complete();
        }
    }
}
