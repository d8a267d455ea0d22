/*
 * JUnit rule that swaps System.err for a UTF-8 PrintStream over an in-memory buffer before each
 * test and restores the original afterward. The text method decodes everything captured so far.
 */
package com.alvivik.commons.log;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

import org.junit.rules.ExternalResource;

/**
 * Test rule that collects what the slf4j-simple backend writes to System.err during a test.
 */
public class CapturedStderr extends ExternalResource {

    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private PrintStream original;

    @Override
    protected void before() throws UnsupportedEncodingException {
        original = System.err;
        // Autoflush makes each println reach the buffer before text reads it.
        System.setErr(new PrintStream(bytes, true, "UTF-8"));
    }

    @Override
    protected void after() {
        System.setErr(original);
    }

    public String text() {
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }
}
