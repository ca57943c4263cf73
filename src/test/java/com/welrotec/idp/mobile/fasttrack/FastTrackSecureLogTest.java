/*
 * Builds a SecureLog through FastTrack.configureSecureLog with a temporary file and level 5. It
 * writes one entry below that level and one above it, then reads the file back.
 */
package com.welrotec.idp.mobile.fasttrack;

import static org.junit.Assert.assertEquals;

import com.thalesgroup.welrotec.securelog.SecureLog;
import com.thalesgroup.welrotec.securelog.SecureLogConfig;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The log an application configures through FastTrack.configureSecureLog (which hands it to the
 * core) is the one its configuration describes.
 */
public class FastTrackSecureLogTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void configuredLogWritesToTheConfiguredFileFromItsLevel() throws Exception {
        File file = folder.newFile("sdk.log");
        SecureLog log = FastTrack.configureSecureLog(new SecureLogConfig(file, 5));

        // Level 4 is under the configured 5, so this call must leave nothing in the file.
        log.log(4, "core", "below the level");
        log.log(6, "core", "kept");

        // Only the level-6 entry appears, written as level, slash, tag, colon and message.
        assertEquals(Collections.singletonList("6/core: kept"), Files.readAllLines(file.toPath()));
    }
}
