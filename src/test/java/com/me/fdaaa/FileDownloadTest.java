/*
 * Sends GET requests for agent files through the running TestHost and checks the answers. It
 * covers the status for right and wrong device tokens, API keys and customers, and whether the
 * file comes back as an X-Accel-Redirect or a body. It also checks that an app manifest comes back
 * with its placeholders filled in, and that many requests at once each get the right answer. Two
 * tests change the fdaaa.msp property or the web server name, and restoreSettings puts both back
 * after every test because the host is shared by all tests in the run.
 */
package com.me.fdaaa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.me.devicemanagement.framework.server.certificate.SSLCertificateUtil;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * File requests through the host's filter and FileServlet, answered by Initialize, Authenticate
 * and Authorize.
 */
class FileDownloadTest {

    /**
     * The tests treat the 1 as the owning customer of this file: device UDID-NW-1 gets 200 and
     * UDID-CT-1 gets 403.
     */
    private static final String KIOSK_OF_1 = "/mdm/kiosk/1/5.png";
    private static final String NAT_HOST = "localhost:8383";

    /**
     * Runs after every test so the msp mode and the web server name do not leak into later tests.
     * Those later tests expect nginx, which sends X-Accel-Redirect, and the non-msp key rules.
     */
    @AfterEach
    void restoreSettings() {
        System.clearProperty("fdaaa.msp");
        SSLCertificateUtil.webServerName = "nginx";
    }

    /**
     * Nothing is URL-encoded, so the udid and token must be URL-safe; device(KIOSK_OF_1, "U", "t")
     * gives "/mdm/kiosk/1/5.png?udid=U&encapiKey=t".
     */
    private static String device(String path, String udid, String token) {
        return path + "?udid=" + udid + "&encapiKey=" + token;
    }

    @Test
    void deviceDownloadIsRedirectedToTheWebServerForADeviceOfTheFilesCustomer() throws Exception {
        // On success the host sends no file bytes; the X-Accel-Redirect header names the same path
        // under /agent-files for the web server to serve.
        TestHost.Response right = TestHost.get(device(KIOSK_OF_1, "UDID-NW-1", "token-nw-1"));
        assertEquals(200, right.status());
        assertEquals("/agent-files/mdm/kiosk/1/5.png", right.accelRedirect());
        // A token that does not belong to the udid, or an unknown udid, gives 401. A valid device
        // of another customer gives 403.
        assertEquals(401, TestHost.get(device(KIOSK_OF_1, "UDID-NW-1", "token-ct-1")).status());
        assertEquals(401, TestHost.get(device(KIOSK_OF_1, "UDID-UNKNOWN", "token-nw-1")).status());
        assertEquals(403, TestHost.get(device(KIOSK_OF_1, "UDID-CT-1", "token-ct-1")).status());
    }

    @Test
    void apiKeyDownloadChecksTheKeyAndTheLoginsCustomer() throws Exception {
        // A host with the NAT https port takes the authentication key handler, another host the
        // API key util.
        assertEquals(200, TestHost.get(KIOSK_OF_1, "Host", NAT_HOST, "authorization", "key-ct-admin").status());
        assertEquals(200, TestHost.get(KIOSK_OF_1, "Host", "127.0.0.1", "authorization", "key-ct-admin").status());
        assertEquals(401, TestHost.get(KIOSK_OF_1, "Host", NAT_HOST, "authorization", "key-unknown").status());
        assertEquals(401, TestHost.get(KIOSK_OF_1, "Host", "127.0.0.1", "authorization", "key-unknown").status());
        // A request with no key and no udid fails authentication.
        assertEquals(401, TestHost.get(KIOSK_OF_1).status());

        // With msp on, key-ct-admin, which passed above, is now refused on customer 1's file, so
        // the login's customer is checked only in this mode.
        System.setProperty("fdaaa.msp", "true");
        assertEquals(200, TestHost.get(KIOSK_OF_1, "Host", NAT_HOST, "authorization", "key-nw-admin").status());
        assertEquals(403, TestHost.get(KIOSK_OF_1, "Host", NAT_HOST, "authorization", "key-ct-admin").status());
        assertEquals(200, TestHost.get("/mdm/apprepository/1/7/app.ipa", "Host", "127.0.0.1", "authorization", "key-nw-admin").status());
        assertEquals(403, TestHost.get("/mdm/apprepository/1/7/app.ipa", "Host", "127.0.0.1", "authorization", "key-ct-admin").status());
    }

    @Test
    void manifestIsServedByTheAppServerWithItsPlaceholdersReplaced() throws Exception {
        // A manifest is read and rewritten by the host itself, so no X-Accel-Redirect is sent. In
        // the body the download url gets the token and udid, with the & escaped as &amp;.
        TestHost.Response manifest = TestHost.get(device("/mdm/apprepository/1/7/manifest.plist", "UDID-NW-1", "token-nw-1"));
        assertEquals(200, manifest.status());
        assertNull(manifest.accelRedirect());
        assertTrue(manifest.body().contains("app.ipa?encapiKey=token-nw-1&amp;udid=UDID-NW-1"), manifest.body());
        // A manifest that does not exist gives 500, not 404.
        assertEquals(500, TestHost.get(device("/mdm/apprepository/1/7/missing/manifest.plist", "UDID-NW-1", "token-nw-1")).status());
        assertEquals(403, TestHost.get(device("/mdm/apprepository/1/7/manifest.plist", "UDID-CT-1", "token-ct-1")).status());

        // A binary plist keeps every byte outside its placeholders.
        Path binary = TestHost.HOME.resolve("agent-files/mdm/apprepository/1/7/binary/manifest.plist");
        Files.createDirectories(binary.getParent());
        // ISO-8859-1 maps each char to one byte, and TestHost reads the body back the same way.
        // The two high bytes therefore survive only if the host replaces %deviceudid% without
        // decoding the file as text; here it puts the bare udid in place.
        Files.write(binary, "bplist00\u00d1\u00ff%deviceudid%".getBytes(StandardCharsets.ISO_8859_1));
        assertEquals("bplist00\u00d1\u00ffUDID-NW-1", TestHost.get(device("/mdm/apprepository/1/7/binary/manifest.plist", "UDID-NW-1", "token-nw-1")).body());
    }

    @Test
    void apacheServesTheFileItselfSoNoInternalRedirectIsSent() throws Exception {
        // Under apache the host returns 200 without X-Accel-Redirect.
        SSLCertificateUtil.webServerName = "apache";
        TestHost.Response response = TestHost.get(device(KIOSK_OF_1, "UDID-NW-1", "token-nw-1"));
        assertEquals(200, response.status());
        assertNull(response.accelRedirect());
    }

    @Test
    void aUriOfNoModuleIsAnsweredWithoutHanging() throws Exception {
        // With TestHost's 40 s read timeout, a hang on a uri that matches no module would fail
        // this test instead of blocking the run.
        assertEquals(401, TestHost.get(device("/mdm/unknown/1/5.png", "UDID-NW-1", "token-nw-1")).status());
    }

    @Test
    void manyRequestsAtOnceOverModulesDevicesAndLoginsAreEachAnsweredRightly() throws Exception {
        System.setProperty("fdaaa.msp", "true");
        // Each row is the expected status, the path, then header name and value pairs. The
        // 20-digit customer id is above the long range and still gets 403, not an error. /MDM in
        // upper case is accepted.
        String[][] cases = {
            {"200", device(KIOSK_OF_1, "UDID-NW-1", "token-nw-1")},
            {"403", device(KIOSK_OF_1, "UDID-CT-1", "token-ct-1")},
            {"401", device(KIOSK_OF_1, "UDID-CT-1", "token-nw-1")},
            {"401", device("/mdm/ringtone/1/4.mp3", "UDID-NW-1", "wrong-token")},
            {"403", device("/mdm/kiosk/99999999999999999999/5.png", "UDID-NW-1", "token-nw-1")},
            {"200", device("/mdm/wallpaper/2/3.jpg", "UDID-CT-1", "token-ct-1")},
            {"200", device("/MDM/docrepository/1/34.cms", "UDID-NW-1", "token-nw-1")},
            {"200", "/mdm/ringtone/2/4.mp3", "authorization", "key-ct-admin"},
            {"403", "/mdm/ringtone/2/4.mp3", "authorization", "key-nw-admin"},
            {"200", KIOSK_OF_1, "authorization", "key-nw-admin"},
            {"403", KIOSK_OF_1, "authorization", "key-ct-admin"},
        };
        // Eight rounds of the 11 rows give 88 requests on 24 threads, so requests of different
        // modules, devices and logins are in flight together.
        ExecutorService clients = Executors.newFixedThreadPool(24);
        try {
            List<Future<TestHost.Response>> responses = new ArrayList<>();
            for (int round = 0; round < 8; round++) {
                for (String[] c : cases) {
                    // Copies the header pairs that follow the status and the path.
                    String[] headers = new String[c.length - 2];
                    System.arraycopy(c, 2, headers, 0, headers.length);
                    responses.add(clients.submit(() -> TestHost.get(c[1], headers)));
                }
            }
            for (int i = 0; i < responses.size(); i++) {
                // Futures were added round by round in row order, so i % cases.length finds the
                // row each response belongs to.
                String[] c = cases[i % cases.length];
                assertEquals(Integer.parseInt(c[0]), responses.get(i).get().status(), c[1] + " " + String.join(" ", c));
            }
        } finally {
            clients.shutdown();
        }
    }
}
