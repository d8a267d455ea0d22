/*
 * Checks that setting KEY_DISABLE_LOG_SANITATION to true lets the logged text and exception
 * messages through unencoded, including newlines, non-ASCII characters and percent signs.
 */
package com.alvivik.commons.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;

/**
 * Runs in its own JVM: AxioLogger reads the property once and keeps it.
 */
public class AxioLoggerDisabledTest {

    @Rule
    public CapturedStderr stderr = new CapturedStderr();

    /**
     * Set before any test runs, so the property is in place when AxioLogger first reads it.
     */
    @BeforeClass
    public static void disableSanitation() {
        System.setProperty(AxioLogger.KEY_DISABLE_LOG_SANITATION, "true");
    }

    @Test
    public void textPassesUnchangedWhenSanitationIsDisabled() {
        AxioLoggerFactory.getLogger("raw").warn("line\none {}", "caf\u00e9 100%");

        assertEquals("[main] WARN raw - line\none caf\u00e9 100%\n", stderr.text());
    }

    @Test
    public void exceptionPassesUnchangedWhenSanitationIsDisabled() {
        AxioLoggerFactory.getLogger("raw").warn("failed", new IllegalStateException("line\none"));

        String logged = stderr.text();
        // Only the start is compared, because the stack trace follows it.
        assertTrue(logged, logged.startsWith("[main] WARN raw - failed\njava.lang.IllegalStateException: line\none\n"));
    }
}
