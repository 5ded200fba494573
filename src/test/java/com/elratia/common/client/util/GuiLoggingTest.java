package com.elratia.common.client.util;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The logging menu's job: the log file that startLogging opens in the product's user directory
 * receives messages once a level is chosen, and nothing more once logging is stopped.
 */
class GuiLoggingTest {

    @Test
    void loggingMenuLevelsWriteToTheUserLogFile(@TempDir Path home) throws Exception {
        // Must be set before startLogging, so the log file is created in the temp directory.
        System.setProperty("user.home", home.toString());
        GuiLogging.startLogging("test.log", "Test Product");
        // Resolves to the same file startLogging opened.
        File log = GuiUserHome.getUserFile("Test Product", "test.log");
        Logger logger = LogManager.getLogger("GuiLoggingTest");

        GuiLogging.setLoggingLevel(GuiLogging.TRACE_ID);
        logger.trace("detailed line");
        // Trace output reaches the file only once TRACE is chosen.
        assertTrue(Files.readString(log.toPath()).contains("detailed line"));

        GuiLogging.setLoggingLevel(GuiLogging.NONE_ID);
        logger.error("line after stop");
        // Even an error is dropped once logging is set to none.
        assertFalse(Files.readString(log.toPath()).contains("line after stop"));
    }
}
