/*
 * Checks the message rules of AxioBaseException and AxioRuntimeException. With a Codes value, the
 * message is the code's name, a colon, and the code's getMessage applied to the parameters.
 * Without a code, the plain message is used, or else the cause's toString.
 */
package com.alvivik.commons.exception;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.Arrays;

import org.junit.Test;

public class CodedExceptionTest {

    /**
     * Renders its parameters with Arrays.toString, so each test sees exactly which arguments
     * reached getMessage.
     */
    enum TestCodes implements Codes {
        NOT_FOUND;

        @Override
        public String getMessage(Object... args) {
            return "missing " + Arrays.toString(args);
        }
    }

    @Test
    public void messageIsCodeThenTheCodesTextForTheParams() {
        IllegalStateException cause = new IllegalStateException("root");
        AxioBaseException checked = new AxioBaseException(cause, TestCodes.NOT_FOUND, "a", 1);
        AxioRuntimeException unchecked = new AxioRuntimeException(TestCodes.NOT_FOUND, "b");

        assertEquals("NOT_FOUND: missing [a, 1]", checked.getMessage());
        assertSame(cause, checked.getCause());
        assertEquals("NOT_FOUND: missing [b]", unchecked.getMessage());
    }

    @Test
    public void withoutACodeThePlainMessageIsUsed() {
        assertEquals("plain", new AxioBaseException("plain").getMessage());
        assertEquals("plain", new AxioRuntimeException("plain", new RuntimeException()).getMessage());
        // With only a cause, the message is the cause's toString and no code is set.
        AxioBaseException wrapped = new AxioBaseException(new IllegalStateException("root"));
        assertNull(wrapped.getCode());
        assertEquals("java.lang.IllegalStateException: root", wrapped.getMessage());
    }

    @Test
    public void deprecatedMessageAndCodeFormsShowTheCodeWithNullParams() {
        // The message string is dropped, and getMessage receives a null array, which
        // Arrays.toString prints as null.
        assertEquals("NOT_FOUND: missing null", new AxioRuntimeException("hidden", TestCodes.NOT_FOUND).getMessage());
        assertEquals("NOT_FOUND: missing null",
                new AxioRuntimeException("hidden", TestCodes.NOT_FOUND, new RuntimeException()).getMessage());
    }
}
