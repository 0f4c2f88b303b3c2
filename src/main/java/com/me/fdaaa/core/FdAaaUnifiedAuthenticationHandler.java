/*
 * Decides, for each request, whether one of the file-download modules takes over its
 * authentication. authentication wraps the request to normalize its uri and passes the uri, the
 * method and the "type" parameter to matchModule. On a match it stores the FdaaaModuleSearchResult
 * on the request and returns true; with batched mode off, no match, or any exception, it returns
 * false. For each module, matchModule tries the non-app-server pattern, then the app-server
 * pattern, then the module's custom check. authorization always accepts.
 */
package com.me.fdaaa.core;

import com.adventnet.iam.security.SecurityRequestWrapper;
import com.adventnet.iam.security.SecurityUtil;
import com.me.dmj.core.util.DmjUtil;
import com.me.ems.framework.common.factory.UnifiedAuthenticationService;
import com.me.fdaaa.core.factory.FdAaaModuleType;
import com.me.fdaaa.core.factory.FdaaaCoreModule;
import com.me.fdaaa.core.factory.FdaaaFactoryProvider;

import java.io.File;
import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FdAaaUnifiedAuthenticationHandler implements UnifiedAuthenticationService {

    @Override
    public void init() {
    }

    private static boolean isAuthApplicable(Pattern pattern, String srwRequestUri) {
        // A null pattern counts as no match, and only matches are logged.
        boolean matched = false;
        try {
            if (pattern != null) {
                matched = pattern.matcher(srwRequestUri).matches();
            }
        } finally {
            if (matched) {
                FDAAAutil.REGEX_LOGGER.log(Level.FINE, "srwRequestUri:{0} matched for pattern:{1}", new Object[]{srwRequestUri, pattern});
            }
        }
        return matched;
    }

    /**
     * Matches the request uri against the patterns of every module.
     * If more than one module matches, the last matching module in order is used.
     *
     * @param srwRequestUri
     * @param method request method; empty when not called from the unified filter
     * @param typeParam value of the "type" request parameter
     * @return the search result, or null when no module matches
     */
    public static FdaaaModuleSearchResult matchModule(final String srwRequestUri, String method, String typeParam) {

        FdaaaModuleSearchResult fmsr = null;
        try {
            // Turns platform separators into forward slashes and forces a leading slash. Example:
            // "files\a.txt" on a platform whose separator is a backslash becomes "/files/a.txt". A
            // null uri throws here, and the finally still logs.
            String normalizedRequestUri = srwRequestUri.replace(File.separator, "/");
            //Do our calc on processed request uri
            normalizedRequestUri = normalizedRequestUri.startsWith("/") ? normalizedRequestUri : MessageFormat.format("/{0}", normalizedRequestUri);
            FDAAAutil.REGEX_LOGGER.log(Level.FINE, "matching module search for:{0}, method:{1}, typeParam:{2}", new Object[]{normalizedRequestUri, method, typeParam});
            boolean forUnifiedFilter = true;
            // An empty method marks a caller other than the unified filter, and that choice is
            // passed to getModules.
            if (DmjUtil.isStringEmpty(method)) {
                forUnifiedFilter = false;
            }
            FdAaaModuleType[] modules = FdaaaFactoryProvider.getFdEnv().getModules(forUnifiedFilter);
            if (modules!=null) {
                // The loop never stops early. A later matching module replaces fmsr, while a
                // module that fails its checks leaves any earlier result in place.
                for (FdAaaModuleType module : modules) {
                if (module != null) {
                    if (isAuthApplicable(module.getNonAppServerPattern(), normalizedRequestUri)) {
                        // Only for the generic module, a non-app-server match also needs the
                        // environment's method and type check to pass; otherwise this module
                        // yields no result.
                        if (module.equals(FdaaaCoreModule.GENERIC_MODULE) && !FdaaaFactoryProvider.getFdEnv().isMethodAndParamCheckPassForNonAppServerPattern(method, typeParam)) {
                            FDAAAutil.REGEX_LOGGER.log(Level.FINE, "despite module match:{0}, method:{1} and typeParam:{2} check have not", new Object[]{normalizedRequestUri, method, typeParam});
                        } else {
                            fmsr = new FdaaaModuleSearchResult(normalizedRequestUri, module, false);
                        }
                    } else if (isAuthApplicable(module.getAppServerPattern(), normalizedRequestUri)) {
                        // A match on the app-server pattern is flagged to be served from the app
                        // server.
                        fmsr = new FdaaaModuleSearchResult(normalizedRequestUri, module, true);
                    } else {
                        //fallback matching; only manifest.plist requests are served from the app server
                        if (module.doCustomCheck(normalizedRequestUri)) {
                            fmsr = new FdaaaModuleSearchResult(normalizedRequestUri, module, normalizedRequestUri.endsWith("manifest.plist"));

                        }
                    }
                    }else {
                        FDAAAutil.REGEX_LOGGER.log(Level.WARNING, "modulesLen:{0}, module is null", modules.length);
                    }
                }
            } else {
                FDAAAutil.REGEX_LOGGER.log(Level.WARNING, "modules is null");
            } 
        } finally {
            // The result, null included, is logged on every exit, even when an exception escapes.
            FDAAAutil.REGEX_LOGGER.log(Level.FINE, "fmsr : {0}", String.valueOf(fmsr));
        }
        return fmsr;
    }

    @Override
    public boolean authentication(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) {

        try {
            // With batched mode off, the handler claims no request.
            if (!FdaaaFactoryProvider.getFdEnv().isBatchedModeOn()) {
                return false;
            }

            //SRW request wrapper is used for normalization of the uris
            SecurityRequestWrapper srw = DmjUtil.getInstance().getSecurityRequestWrapper(httpServletRequest);
            String srwRequestUri = SecurityUtil.getRequestURI(srw);

            String method = httpServletRequest.getMethod();
            FdaaaModuleSearchResult result = matchModule(srwRequestUri, method, httpServletRequest.getParameter("type"));
            if (result == null) {
                return false;
            }

            // Keeps the match on the request under the "FDAAA_MODULE_SR" attribute name.
            httpServletRequest.setAttribute("FDAAA_MODULE_SR", result);
            return true;

        } catch (Exception e) {
            // Any failure, including a null uri, leaves the request unclaimed.
            FDAAAutil.REGEX_LOGGER.log(Level.WARNING, "exception in matching module for the request uri .. this will result an un-necessary additional authentication", e);
            return false;
        }
    }

    @Override
    public boolean authorization(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) {
        // Always accepts; no authorization decision is made here.
        return true;
    }

}
