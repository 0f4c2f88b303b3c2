/*
 * Checks FdaaaMdmUtil's url rewriting on fixed strings. Legacy getmfile.do and getfile.do urls
 * become /api/v1 paths, a udid is put in for %deviceudid%, and getFileId reads a file id. The util
 * is taken from the started host.
 */
package com.me.fdaaa.mdm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.me.fdaaa.TestHost;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The url rewrites other server code calls.
 */
class FdaaaMdmUtilTest {

    private static final String AGENT_URL = "https://localhost:8383/api/v1/mdm/getmemdmfiles/77?service=mdm";

    private static FdaaaMdmUtil util;

    @BeforeAll
    static void register() throws Exception {
        TestHost.start();
        // The instance is taken only after the host has started.
        util = FdaaaMdmUtil.getInstance();
    }

    @Test
    void getModernUrlFromLegacyUrlRewritesContextPathsAndFullUrls() {
        // fid moves into the path and the query becomes "?&service=mdm" plus the remaining
        // parameters; the service=mdm already in the input is not repeated.
        assertEquals("/api/v1/mdm/getmemdmfiles/123?&service=mdm&pid=37", util.getModernUrlFromLegacyUrl("/getmfile.do?fid=123&service=mdm&pid=37"));
        // getfile.do maps to getfiles, and service=mdm is added though the input has none.
        assertEquals("/api/v1/mdm/getfiles/9?&service=mdm&x=1", util.getModernUrlFromLegacyUrl("/getfile.do?fid=9&x=1"));
        // With the flag true, getmfile.do in a full url maps to getfiles, unlike the default in
        // the first case, which maps it to getmemdmfiles.
        assertEquals("<url>\"https://localhost:8383/api/v1/mdm/getfiles/55?&service=mdm&pid=3\"</url>",
                util.getModernUrlFromLegacyUrl("<url>\"https://localhost:8383/getmfile.do?fid=55&pid=3\"</url>", true, null));
        assertEquals("<url>\"https://localhost:8383/api/v1/mdm/getfiles/55?&service=mdm&pid=3\"</url>",
                util.getModernUrlFromLegacyUrl("<url>\"https://localhost:8383/getfile.do?fid=55&pid=3\"</url>"));
        // An already modern url is still rewritten to put service=mdm first after "?&". Other
        // markup in the text is left as it is.
        assertEquals("<url>https://localhost:8383/api/v1/mdm/getmemdmfiles/77?&service=mdm</url><a b=\"c\"/>",
                util.getModernUrlFromLegacyUrl("<url>https://localhost:8383/api/v1/mdm/getmemdmfiles/77?service=mdm</url><a b=\"c\"/>", false, null));
        // The %authtoken% placeholder is replaced by the given key, here k1.
        assertEquals("https://localhost:8383/api/v1/mdm/getmemdmfiles/77?&service=mdm&encapiKey=k1",
                util.getModernUrlFromLegacyUrl("https://localhost:8383/api/v1/mdm/getmemdmfiles/77?encapiKey=%authtoken%", false, "k1"));
        assertEquals("no download url here", util.getModernUrlFromLegacyUrl("no download url here"));
    }

    @Test
    void getFileIdReadsTheIdOfLegacyAndModernPaths() throws Exception {
        // Gives the fid value of a legacy url and the path id of a relative modern path, but null
        // for the full agent url.
        assertEquals("123", util.getFileId("/getmfile.do?fid=123&service=mdm"));
        assertEquals("88", util.getFileId("/api/v1/mdm/getmemdmfiles/88?service=mdm"));
        assertNull(util.getFileId(AGENT_URL));
    }

    @Test
    void setDeviceUdidInModernAgentDwnldUrlFillsEachPlaceholderForm() {
        // With the flag true, the & before udid and the & inside the udid "U&1" are both written
        // as &amp;.
        assertEquals(AGENT_URL + "&amp;udid=U&amp;1", util.setDeviceUdidInModernAgentDwnldUrl(AGENT_URL + "&%deviceudid%", true, "U&1"));
        assertEquals(AGENT_URL + "&udid=U1&x=1", util.setDeviceUdidInModernAgentDwnldUrl(AGENT_URL + "%deviceudid%&x=1", false, "U1"));
        // A placeholder outside a url takes the bare udid. The url inside the tag has none, so
        // &udid=U1 is appended to it.
        assertEquals("<a>" + AGENT_URL + "&udid=U1</a> x_U1_y", util.setDeviceUdidInModernAgentDwnldUrl("<a>" + AGENT_URL + "</a> x_%deviceudid%_y", false, "U1"));
        // An empty udid removes the placeholder and leaves the trailing &.
        assertEquals(AGENT_URL + "&", util.setDeviceUdidInModernAgentDwnldUrl(AGENT_URL + "&%deviceudid%", true, ""));
        // A url with no query gets "?&udid=U1".
        assertEquals("https://localhost:8383/api/v1/mdm/getmemdmfiles/77?&udid=U1", util.setDeviceUdidInModernAgentDwnldUrl("https://localhost:8383/api/v1/mdm/getmemdmfiles/77", false, "U1"));
    }
}
