/*
 * Checks the app file migration that FDAAAMdmopRegImpl runs when the migrateAppStaticFiles SyM
 * parameter is true. Registering it moves the apprepository folder from webapps to agent-files and
 * clears the parameter. Running the task directly with no old folder leaves the parameter set.
 * Both tests share the host's data and files, and the second test deletes the parameter itself so
 * that later registrations start no migration.
 */
package com.me.fdaaa.mdmop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.persistence.DataAccess;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.dmj.core.factory.DmFactoryProvider;
import com.me.fdaaa.TestHost;
import com.me.fdaaa.core.factory.FdaaaFactoryProvider;
import com.me.fdaaa.mdm.FdAaaMdmModule;
import com.me.fdaaa.mdmop.app.FDAAAmdmOpAppImpl;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Registering the plug-in migrates the app files when the task's SyM parameter is set.
 */
class FileMigrationTest {

    private static final String TASK = "migrateAppStaticFiles";
    private static final Path OLD_DIR = TestHost.HOME.resolve("webapps/mdm/apprepository");
    private static final Path NEW_DIR = TestHost.HOME.resolve("agent-files/mdm/apprepository");

    @BeforeAll
    static void start() throws Exception {
        TestHost.start();
    }

    /**
     * Loads a one-row SyMParameter table from a temporary JSON file, setting the task's parameter
     * to "true".
     */
    private static void setTaskParameter() throws Exception {
        Path data = Files.createTempFile("fdaaa-data", ".json");
        Files.writeString(data, "{\"SyMParameter\": [{\"PARAM_NAME\": \"" + TASK + "\", \"PARAM_VALUE\": \"true\"}]}");
        DataAccess.load(data.toFile());
    }

    @Test
    void registeringMovesTheOldAppFilesAndClearsTheTask() throws Exception {
        Files.createDirectories(OLD_DIR.resolve("1/9"));
        Files.writeString(OLD_DIR.resolve("1/9/app.apk"), "apk");
        setTaskParameter();

        // The migration runs asynchronously, so the test polls up to 100 times at 100 ms, about 10
        // s, for the parameter to be cleared.
        DmFactoryProvider.register(new FDAAAMdmopRegImpl());
        for (int i = 0; i < 100 && SyMUtil.getSyMParameter(TASK) != null; i++) {
            Thread.sleep(100);
        }

        assertNull(SyMUtil.getSyMParameter(TASK));
        assertEquals("apk", Files.readString(NEW_DIR.resolve("1/9/app.apk")));
        // The new folder also still has the 1/7 manifest after the move.
        assertTrue(Files.exists(NEW_DIR.resolve("1/7/manifest.plist")));
        assertFalse(Files.exists(OLD_DIR));
    }

    @Test
    void aMissingOldFolderKeepsTheTaskPending() throws Exception {
        setTaskParameter();
        // executeTask is called without registering; the parameter stays "true".
        FDAAAmdmOpAppImpl appImpl = FdaaaFactoryProvider.getFDAAAmoduleImpl(FdAaaMdmModule.MDM_APP_IMPL);
        appImpl.executeTask(new Properties());
        assertEquals("true", SyMUtil.getSyMParameter(TASK));
        // Removed here so that later registrations, such as the handler test's, do not start a
        // migration.
        SyMUtil.deleteSyMParameter(TASK);
    }
}
