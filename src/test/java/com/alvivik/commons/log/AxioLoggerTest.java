/*
 * Checks how AxioLogger cleans output by default. The formatted message is percent-encoded as
 * UTF-8 for line breaks, tabs, percent signs and non-ASCII characters, while common punctuation
 * passes through, and a disabled level writes nothing. Throwables are logged as rebuilt Throwables
 * whose message holds the original class name and the cleaned message, for each cause in turn.
 */
package com.alvivik.commons.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.slf4j.Logger;

public class AxioLoggerTest {

    @Rule
    public CapturedStderr stderr = new CapturedStderr();

    @Test
    public void enabledLevelsGetCleanedTextAndDisabledLevelsNothing() {
        Logger logger = AxioLoggerFactory.getLogger(AxioLoggerTest.class);
        logger.info("user {} said:\r\n{}", "b\u00e9a", "a+b 100% {x} <ok>, (yes)! #1 & 'q' \"z\"");
        logger.debug("debug is off by default");

        // The é becomes its two UTF-8 bytes %C3%A9, CR LF becomes %0D%0A and % becomes %25. Braces
        // inside an argument are left alone.
        assertEquals("[main] INFO com.alvivik.commons.log.AxioLoggerTest - user b%C3%A9a said:%0D%0A"
                + "a+b 100%25 {x} <ok>, (yes)! #1 & 'q' \"z\"\n", stderr.text());
    }

    @Test
    public void throwablesAreRebuiltWithCleanedMessagesDownTheCauseChain() {
        Logger logger = AxioLoggerFactory.getLogger("named.logger");
        IOException cause = new IOException("disk\nfull");
        logger.error("failed", new IllegalStateException("state\tbad", cause));

        String out = stderr.text();
        assertTrue(out, out.startsWith("[main] ERROR named.logger - failed\n"
                + "java.lang.Throwable: java.lang.IllegalStateException - state%09bad\n"));
        assertTrue(out, out.contains("Caused by: java.lang.Throwable: java.io.IOException - disk%0Afull\n"));
        // The rebuilt throwables keep the original stack frames, so the test method still appears
        // in the trace.
        assertTrue(out, out.contains("at " + AxioLoggerTest.class.getName()));
    }
}
