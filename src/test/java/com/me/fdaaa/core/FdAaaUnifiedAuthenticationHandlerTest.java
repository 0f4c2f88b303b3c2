/*
 * Calls the unified authentication handler with fake requests and checks which module each uri is
 * matched to. authentication stores the match in the FDAAA_MODULE_SR request attribute and returns
 * true only for a matched uri while batched mode is on. matchModule is checked for each module's
 * uri pattern and for its serve-from-app-server flag. One test swaps in an environment with
 * batched mode off and registers the usual one again in a finally block, so the host shared by
 * later tests keeps the default.
 */
package com.me.fdaaa.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.me.dmj.core.factory.DmFactoryProvider;
import com.me.fdaaa.TestHost;
import com.me.fdaaa.core.factory.FdAaaEnvAPI;
import com.me.fdaaa.core.factory.FdaaaRegAPI;
import com.me.fdaaa.mdm.FdAaaMdmModule;
import com.me.fdaaa.mdmop.FDAAAMdmopImpl;
import com.me.fdaaa.mdmop.FDAAAMdmopRegImpl;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The host's unified filter asks the handler which module a request uri belongs to.
 */
class FdAaaUnifiedAuthenticationHandlerTest {

    /** An environment with batched mode switched off. */
    static final class UnbatchedEnv extends FDAAAMdmopImpl {
        @Override
        public boolean isBatchedModeOn() {
            return false;
        }
    }

    @BeforeAll
    static void register() throws Exception {
        TestHost.start();
    }

    /**
     * Only getRequestURI, getMethod and setAttribute are answered; every other call, such as a
     * header lookup, gets null. setAttribute writes into the given map so the test can read what
     * the handler stored.
     */
    private static HttpServletRequest request(String uri, Map<String, Object> attributes) {
        return (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(), new Class<?>[]{HttpServletRequest.class}, (proxy, method, args) -> {
            switch (method.getName()) {
                case "getRequestURI":
                    return uri;
                case "getMethod":
                    return "GET";
                case "setAttribute":
                    return attributes.put((String) args[0], args[1]);
                default:
                    return null;
            }
        });
    }

    @Test
    void authenticationMarksTheRequestOfAModule() throws Exception {
        Map<String, Object> attributes = new HashMap<>();
        FdAaaUnifiedAuthenticationHandler handler = new FdAaaUnifiedAuthenticationHandler();
        // The match is stored under FDAAA_MODULE_SR, and a kiosk image is not served from the app
        // server.
        assertTrue(handler.authentication(request("/mdm/kiosk/1/5.png", attributes), null));
        FdaaaModuleSearchResult result = (FdaaaModuleSearchResult) attributes.get("FDAAA_MODULE_SR");
        assertEquals(FdAaaMdmModule.MDM_KIOSK_IMG_IMPL, result.getModuleType());
        assertFalse(result.getServeFromAppServer());

        attributes.clear();
        // An extension the kiosk pattern does not accept matches no module, so nothing is stored
        // and the handler declines.
        assertFalse(handler.authentication(request("/mdm/kiosk/1/5.exe", attributes), null));
        assertTrue(attributes.isEmpty());

        DmFactoryProvider.register(new FdaaaRegAPI() {
            @Override
            protected Class<? extends FdAaaEnvAPI> getEnv() {
                return UnbatchedEnv.class;
            }
        });
        try {
            // Even a matching uri is declined when batched mode is off.
            assertFalse(handler.authentication(request("/mdm/kiosk/1/5.png", attributes), null));
        } finally {
            DmFactoryProvider.register(new FDAAAMdmopRegImpl());
        }
    }

    @Test
    void eachModulePatternClaimsItsOwnUris() {
        Map<String, FdAaaMdmModule> expected = new LinkedHashMap<>();
        expected.put("/MDM/docrepository/12/34.cms", FdAaaMdmModule.MDM_DOC_IMPL);
        expected.put("/mdm/apprepository/1/7/manifest.plist", FdAaaMdmModule.MDM_APP_IMPL);
        expected.put("/mdm/apprepository/1/7/app.ipa", FdAaaMdmModule.MDM_APP_IMPL);
        expected.put("/MDM/apprepository/1/appupload/2/3/icon.png", FdAaaMdmModule.MDM_APP_ICON_IMPL);
        expected.put("/mdm/kiosk/1/5.png", FdAaaMdmModule.MDM_KIOSK_IMG_IMPL);
        expected.put("/MDM/agentrebranding/1/5.jpg", FdAaaMdmModule.MDM_REBRAND_IMG_IMPL);
        expected.put("/mdm/webclips/1/5.gif", FdAaaMdmModule.MDM_WEB_CLIP_IMG_IMPL);
        // A .ioswallpaper file under wallpaper belongs to the asset tag module, not the wallpaper
        // module.
        expected.put("/mdm/wallpaper/1/home.ioswallpaper", FdAaaMdmModule.MDM_ASSET_TAG_IMG_IMPL);
        expected.put("/mdm/wallpaper/1/5.png", FdAaaMdmModule.MDM_WALLPAPER_IMG_IMPL);
        expected.put("/mdm/ringtone/1/5.mp3", FdAaaMdmModule.MDM_RINGTONE_AUDIO_IMPL);
        expected.forEach((uri, module) -> assertEquals(module, FdAaaUnifiedAuthenticationHandler.matchModule(uri, "GET", null).getModuleType(), uri));

        // Of the app repository files, only the manifest is served by the app server.
        assertTrue(FdAaaUnifiedAuthenticationHandler.matchModule("/mdm/apprepository/1/7/manifest.plist", "GET", null).getServeFromAppServer());
        assertFalse(FdAaaUnifiedAuthenticationHandler.matchModule("/mdm/apprepository/1/7/app.ipa", "GET", null).getServeFromAppServer());
        // Only the upper-case /MDM form of the doc repository path is matched; lower case gives
        // null.
        assertNull(FdAaaUnifiedAuthenticationHandler.matchModule("/mdm/docrepository/12/34.cms", "GET", null));
        // App icons match only under the appupload path, as above.
        assertNull(FdAaaUnifiedAuthenticationHandler.matchModule("/mdm/apprepository/1/7/icon.png", "GET", null));
    }
}
