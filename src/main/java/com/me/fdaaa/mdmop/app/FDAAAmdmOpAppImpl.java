/*
 * Describes the app-file module: where app files migrate from and to, what runs after migration,
 * how an authorized app file is streamed, and how login-user authorization queries join app
 * details. serveFileAsynchronously works on a container thread from the authorizer's AsyncContext.
 * It resolves the request URI under the app base path, replaces device API key placeholders using
 * the authorizer's request map and UDID, and writes the result. The authorizer also ends the
 * request, since its async context is completed on every path.
 */
package com.me.fdaaa.mdmop.app;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.sym.server.mdm.apps.AppsUtil;
import com.me.fdaaa.core.FDAAAutil;
import com.me.fdaaa.core.GroupingKey;
import com.me.fdaaa.mdm.FdAaaMdmModule;
import com.me.fdaaa.mdm.app.FDAAAmdmAppImpl;
import com.me.fdaaa.mdmop.FDAAAMdmopApi;
import com.me.fdaaa.mdmop.MDMOpAsyncContextAuthorizer;
import com.me.mdm.core.auth.APIKey;
import com.me.mdm.core.auth.MDMDeviceAPIKeyGenerator;
import com.me.mdm.files.FileFacade;
import com.me.mdm.server.apps.constants.AppMgmtConstants;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Set;
import java.util.logging.Level;
import java.util.regex.Matcher;

import javax.servlet.http.HttpServletResponse;

public class FDAAAmdmOpAppImpl<T extends MDMOpAsyncContextAuthorizer, V extends GroupingKey> extends FDAAAMdmopApi<T, V> implements FDAAAmdmAppImpl<T, V> {

    @Override
    public String getTaskName() {
        return "migrateAppStaticFiles";
    }

    @Override
    public String getNewDirectory() {
        return AppMgmtConstants.APP_BASE_PATH + AppMgmtConstants.APP_FILE_DIRECTORY;
    }

    @Override
    public String getOldDirectory() {
        return AppMgmtConstants.OLD_APP_BASE_PATH + AppMgmtConstants.APP_FILE_DIRECTORY;
    }

    @Override
    public void doPostMigrationHandling() {
        AppsUtil.getInstance().regenerateManifestFile();
    }

    @Override
    public void serveFileAsynchronously(T asyncContextAuthorizer) {
        FDAAAutil.LOGGER.log(Level.INFO, "inside method of serveFileAsynchronously for {0}", asyncContextAuthorizer);
        // The work runs on a container-supplied thread, so SecurityUtil's current request is set
        // again here.
        asyncContextAuthorizer.getAsyncContext().start(() -> {
            FDAAAutil.LOGGER.log(Level.INFO, "started serveFileAsynchronously for {0}", asyncContextAuthorizer);

            OutputStream os = null;
            SecurityUtil.setCurrentRequest(asyncContextAuthorizer.getRequest());
            try {
                // Only the app module is served; any other module is completed without a body.
                if (FdAaaMdmModule.MDM_APP_IMPL.equals(asyncContextAuthorizer.getModule())) {
                    String baseFilePath = AppMgmtConstants.APP_BASE_PATH;
                    String requestURI = asyncContextAuthorizer.getRequest().getRequestURI();
                    // Doubled separators from joining base and URI are collapsed; quoteReplacement
                    // keeps a backslash separator literal in the replacement.
                    baseFilePath = new StringBuilder(baseFilePath).append(File.separator).append(requestURI).toString();
                    baseFilePath = baseFilePath.replaceAll("//", Matcher.quoteReplacement(File.separator));
                    // Both paths are made absolute and normalized before the check, so ".."
                    // segments resolve first. For a base of /base, URI /../x becomes /base//../x,
                    // then /base/../x, then /x, which is rejected. Path.startsWith compares whole
                    // name elements, so /base2/x fails too.
                    Path appBasePath = Paths.get(new StringBuilder(AppMgmtConstants.APP_BASE_PATH).append(File.separator).toString()).toAbsolutePath().normalize();
                    Path requestedFilePath = Paths.get(baseFilePath).toAbsolutePath().normalize();
                    if (!requestedFilePath.startsWith(appBasePath)) {
                        throw new IOException("requested file is outside the app base path");
                    }
                    FDAAAutil.LOGGER.log(Level.INFO, "serveFileAsynchronously - reading file as byte array");
                    // The whole file is held in memory and converted to text so the device API key
                    // placeholders can be replaced. ISO-8859-1 maps each byte to one char and back,
                    // so every byte outside the placeholders is written unchanged.
                    byte[] bytes = Files.readAllBytes(requestedFilePath);
                    FDAAAutil.LOGGER.log(Level.INFO, "serveFileAsynchronously - read file as byte array");
                    String fileText = new String(bytes, StandardCharsets.ISO_8859_1);
                    FDAAAutil.LOGGER.log(Level.INFO, "serveFileAsynchronously - extract key");
                    APIKey key = MDMDeviceAPIKeyGenerator.getInstance().getAPIKeyFromMap(asyncContextAuthorizer.getRequestMap());
                    FDAAAutil.LOGGER.log(Level.INFO, "serveFileAsynchronously - extracted key");
                    fileText = MDMDeviceAPIKeyGenerator.getInstance().replaceDeviceAPIKeyPlaceHolder(fileText, key, true, asyncContextAuthorizer.getDeviceUDID());
                    FDAAAutil.LOGGER.log(Level.INFO, "serveFileAsynchronously - done setting and replacing");
                    bytes = fileText.getBytes(StandardCharsets.ISO_8859_1);
                    // The content type comes from the extension of the resolved path string.
                    String extension = FileFacade.getInstance().getFileExtension(baseFilePath);
                    String contentType = FileFacade.getInstance().getContentTypeFromFileExtension(extension);
                    asyncContextAuthorizer.getResponse().setContentType(contentType);
                    FDAAAutil.LOGGER.log(Level.INFO, "serveFileAsynchronously - getting os");
                    os = asyncContextAuthorizer.getResponse().getOutputStream();
                    FDAAAutil.LOGGER.log(Level.INFO, "serveFileAsynchronously - got os... going to start writing now");
                    os.write(bytes);
                    FDAAAutil.LOGGER.log(Level.INFO, "serveFileAsynchronously - got os... finished writing");
                    asyncContextAuthorizer.getResponse().setStatus(HttpServletResponse.SC_OK);
                    os.flush();
                } else {
                    asyncContextAuthorizer.complete();
                }
            } catch (Exception ex) {
                asyncContextAuthorizer.getResponse().setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
                FDAAAutil.LOGGER.log(Level.SEVERE, "Exception in serving file asynchronously ", ex);
            } finally {
                // Closing the stream and completing the async context run whether or not serving
                // succeeded, so the request is not left open.
                try {
                    if (os != null) {
                        os.close();
                    }
                } catch (IOException e) {
                    FDAAAutil.LOGGER.log(Level.SEVERE, "Exception in closing output stream ", e);
                }
                asyncContextAuthorizer.completeAsyncContext();
            }
        });
    }

    /**
     * Starts from the interface's default query, then joins MdAppDetails: by CUSTOMER_ID from
     * LoginUserCustomerMapping when needsLoginUserCustomerMappingJoin is true, otherwise from
     * AaaLogin on the criterion that APP_ID is one of fileIDs.
     */
    @Override
    public SelectQuery formatLoginUserAuthorizationQuery(SelectQuery sq, Set<Long> fileIDs, Set<String> loginConcatFilters) {

        sq = FDAAAmdmAppImpl.super.formatLoginUserAuthorizationQuery(sq, fileIDs, loginConcatFilters);

        if (needsLoginUserCustomerMappingJoin()) {
            sq.addJoin(new Join("LoginUserCustomerMapping", "MdAppDetails", new String[]{"CUSTOMER_ID"}, new String[]{"CUSTOMER_ID"}, 2));
        } else {
            sq.addJoin(new Join("AaaLogin", "MdAppDetails", FDAAAutil.getCriForList(fileIDs, Column.getColumn("MdAppDetails", "APP_ID")), 2));
        }

        return sq;
    }
}
