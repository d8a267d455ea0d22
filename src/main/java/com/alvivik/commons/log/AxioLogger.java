/*
 * Wraps an SLF4J logger and, for each call at an enabled level, percent-encodes the message,
 * format and arguments before handing them on, so control characters, non-ASCII text and '%' reach
 * the output as escape sequences while spaces and common punctuation are restored. Every level
 * method follows the same path: ask the wrapped logger whether the level is on, run the static
 * sanitize overloads, then delegate the cleaned values. Throwables are replaced by rebuilt copies
 * whose messages are cleaned, recursively down the cause chain. A system property, read once into
 * a static flag, switches all cleaning off for every instance at once.
 */
package com.alvivik.commons.log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.slf4j.Logger;
import org.slf4j.Marker;

/**
 * wrappes whatever {@link org.slf4j.Logger } implementation and strips input of "malicious" data
 *
 */
public final class AxioLogger implements Logger {
    /* private config flag. Changing it should require a reboot */
    public static final String KEY_DISABLE_LOG_SANITATION = "com.alvivik.log.sanitation.disable";
    /* Chars for reinserting into the log output */
    private static final char[] ENCODED_CHARS = new char[] { '{', '|', '}', '~', '!', '#', '$', '&', '\'', '(', ')','*', '+', ',', '/', ':', ';',  '=', '?', '@', '[', ']', '\'', '-', '.', '<', '>', '\\', '^', '_', '`', '"'};
    private final Logger wrapLogger;
    /**
     * Cached result of reading the disable property, shared by all instances. Null means it has
     * not been read yet; once set it is never re-read, so changing the property after the first
     * logging call has no effect.
     */
    private static Boolean disableCleansing = null;

    /**
     * Package access only as it is instantiated by the AxioLoggerFactory
     */
    AxioLogger(Logger logger) {
        // Every level check and every output call is delegated to this logger; the wrapper keeps
        // no level state of its own.
        this.wrapLogger = logger;
    }

    @Override
    public String getName() {
        return wrapLogger.getName();
    }

    @Override
    public boolean isTraceEnabled() {
        return wrapLogger.isTraceEnabled();
    }

    @Override
    public void trace(String msg) {
        // The level is checked before sanitizing, so a disabled level costs no encoding work; the
        // check itself is answered by the wrapped logger.
        if (isTraceEnabled()) {
            msg = sanitize(msg);
            wrapLogger.trace(msg);
        }
    }

    @Override
    public void trace(String format, Object arg) {
        if (isTraceEnabled()) {
            format = sanitize(format);
            // A non-null argument comes back as a cleaned String built from its toString, so the
            // wrapped logger receives text rather than the original object; a Throwable argument
            // is rebuilt instead of being stringified.
            arg = sanitize(arg);
            wrapLogger.trace(format, arg);
        }
    }

    @Override
    public void trace(String format, Object arg1, Object arg2) {
        if (isTraceEnabled()) {
            format = sanitize(format);
            arg1 = sanitize(arg1);
            arg2 = sanitize(arg2);
            wrapLogger.trace(format, arg1, arg2);
        }
    }

    @Override
    public void trace(String format, Object... arguments) {
        if (isTraceEnabled()) {
            format = sanitize(format);
            // With cleaning on, a new array is returned and the caller's array is left untouched.
            // A Throwable in the last position stays a Throwable, so SLF4J can still treat it as
            // the attached exception.
            arguments = sanitize(arguments);
            wrapLogger.trace(format, arguments);
        }
    }

    @Override
    public void trace(String msg, Throwable t) {
        if (isTraceEnabled()) {
            msg = sanitize(msg);
            // Unless sanitation is disabled, the logged exception is a rebuilt copy with a cleaned
            // message, not the original instance.
            wrapLogger.trace(msg, sanitizeThrowable(t));
        }
    }

    @Override
    public boolean isTraceEnabled(Marker marker) {
        return wrapLogger.isTraceEnabled(marker);
    }

    @Override
    public void trace(Marker marker, String msg) {
        // Marker variants use the marker-aware level check, so a backend that filters by marker
        // decides before any cleaning happens.
        if (isTraceEnabled(marker)) {
            msg = sanitize(msg);
            wrapLogger.trace(marker, msg);
        }
    }

    @Override
    public void trace(Marker marker, String format, Object arg) {
        if (isTraceEnabled(marker)) {
            // The format string is encoded too, yet its placeholders survive because '{', '}' and
            // '=' are reinserted: "user={}" encodes to "user%3D%7B%7D" and is restored to
            // "user={}".
            format = sanitize(format);
            arg = sanitize(arg);
            wrapLogger.trace(marker, format, arg);
        }
    }

    @Override
    public void trace(Marker marker, String format, Object arg1, Object arg2) {
        if (isTraceEnabled(marker)) {
            format = sanitize(format);
            arg1 = sanitize(arg1);
            arg2 = sanitize(arg2);
            wrapLogger.trace(marker, format, arg1, arg2);
        }
    }

    @Override
    public void trace(Marker marker, String format, Object... argArray) {
        if (isTraceEnabled(marker)) {
            format = sanitize(format);
            argArray = sanitize(argArray);
            wrapLogger.trace(marker, format, argArray);
        }
    }

    @Override
    public void trace(Marker marker, String msg, Throwable t) {
        if (isTraceEnabled(marker)) {
            msg = sanitize(msg);
            // The marker is passed on unchanged; only the message and the exception are cleaned.
            wrapLogger.trace(marker, msg, sanitizeThrowable(t));
        }
    }

    @Override
    public boolean isDebugEnabled() {
        return wrapLogger.isDebugEnabled();
    }

    @Override
    public void debug(String msg) {
        if (isDebugEnabled()) {
            msg = sanitize(msg);
            wrapLogger.debug(msg);
        }
    }

    @Override
    public void debug(String format, Object arg) {
        if (isDebugEnabled()) {
            // A line break in the format is not restored, so "a\nb {}" is encoded to
            // "a%0Ab+%7B%7D" and reaches the wrapped logger as "a%0Ab {}".
            format = sanitize(format);
            arg = sanitize(arg);
            wrapLogger.debug(format, arg);
        }
    }

    @Override
    public void debug(String format, Object arg1, Object arg2) {
        if (isDebugEnabled()) {
            format = sanitize(format);
            arg1 = sanitize(arg1);
            arg2 = sanitize(arg2);
            wrapLogger.debug(format, arg1, arg2);
        }
    }

    @Override
    public void debug(String format, Object... arguments) {
        if (isDebugEnabled()) {
            format = sanitize(format);
            // Elements keep their positions; a null element stays null and every other element is
            // cleaned on its own.
            arguments = sanitize(arguments);
            wrapLogger.debug(format, arguments);
        }
    }

    @Override
    public void debug(String msg, Throwable t) {
        if (isDebugEnabled()) {
            msg = sanitize(msg);
            // A null Throwable stays null, so this behaves like the wrapped logger's call with no
            // exception attached.
            wrapLogger.debug(msg, sanitizeThrowable(t));
        }
    }

    @Override
    public boolean isDebugEnabled(Marker marker) {
        return wrapLogger.isDebugEnabled(marker);
    }

    @Override
    public void debug(Marker marker, String msg) {
        if (isDebugEnabled(marker)) {
            msg = sanitize(msg);
            wrapLogger.debug(marker, msg);
        }
    }

    @Override
    public void debug(Marker marker, String format, Object arg) {
        if (isDebugEnabled(marker)) {
            format = sanitize(format);
            arg = sanitize(arg);
            wrapLogger.debug(marker, format, arg);
        }
    }

    @Override
    public void debug(Marker marker, String format, Object arg1, Object arg2) {
        if (isDebugEnabled(marker)) {
            format = sanitize(format);
            arg1 = sanitize(arg1);
            arg2 = sanitize(arg2);
            wrapLogger.debug(marker, format, arg1, arg2);
        }
    }

    @Override
    public void debug(Marker marker, String format, Object... argArray) {
        if (isDebugEnabled(marker)) {
            format = sanitize(format);
            argArray = sanitize(argArray);
            wrapLogger.debug(marker, format, argArray);
        }
    }

    @Override
    public void debug(Marker marker, String msg, Throwable t) {
        if (isDebugEnabled(marker)) {
            msg = sanitize(msg);
            wrapLogger.debug(marker, msg, sanitizeThrowable(t));
        }
    }

    @Override
    public boolean isInfoEnabled() {
        return wrapLogger.isInfoEnabled();
    }


    @Override
    public void info(String msg) {
        if (isInfoEnabled()) {
            // Text outside ASCII stays percent-encoded as its UTF-8 bytes, so "é" is logged as
            // "%C3%A9".
            msg = sanitize(msg);
            wrapLogger.info(msg);
        }
    }

    @Override
    public void info(String format, Object arg) {
        if (isInfoEnabled()) {
            format = sanitize(format);
            arg = sanitize(arg);
            wrapLogger.info(format, arg);
        }
    }

    @Override
    public void info(String format, Object arg1, Object arg2) {
        if (isInfoEnabled()) {
            format = sanitize(format);
            arg1 = sanitize(arg1);
            arg2 = sanitize(arg2);
            wrapLogger.info(format, arg1, arg2);
        }
    }

    @Override
    public void info(String format, Object... arguments) {
        if (isInfoEnabled()) {
            format = sanitize(format);
            arguments = sanitize(arguments);
            wrapLogger.info(format, arguments);
        }
    }

    @Override
    public void info(String msg, Throwable t) {
        if (isInfoEnabled()) {
            msg = sanitize(msg);
            wrapLogger.info(msg, sanitizeThrowable(t));
        }
    }

    @Override
    public boolean isInfoEnabled(Marker marker) {
        return wrapLogger.isInfoEnabled(marker);
    }

    @Override
    public void info(Marker marker, String msg) {
        if (isInfoEnabled(marker)) {
            msg = sanitize(msg);
            wrapLogger.info(marker, msg);
        }
    }

    @Override
    public void info(Marker marker, String format, Object arg) {
        if (isInfoEnabled(marker)) {
            format = sanitize(format);
            // A percent sign is never restored, so an argument "50%" arrives at the wrapped logger
            // as "50%25".
            arg = sanitize(arg);
            wrapLogger.info(marker, format, arg);
        }
    }

    @Override
    public void info(Marker marker, String format, Object arg1, Object arg2) {
        if (isInfoEnabled(marker)) {
            format = sanitize(format);
            arg1 = sanitize(arg1);
            arg2 = sanitize(arg2);
            wrapLogger.info(marker, format, arg1, arg2);
        }
    }

    @Override
    public void info(Marker marker, String format, Object... argArray) {
        if (isInfoEnabled(marker)) {
            format = sanitize(format);
            argArray = sanitize(argArray);
            wrapLogger.info(marker, format, argArray);
        }
    }

    @Override
    public void info(Marker marker, String msg, Throwable t) {
        if (isInfoEnabled(marker)) {
            msg = sanitize(msg);
            wrapLogger.info(marker, msg, sanitizeThrowable(t));
        }
    }

    @Override
    public boolean isWarnEnabled() {
        return wrapLogger.isWarnEnabled();
    }

    @Override
    public void warn(String msg) {
        if (isWarnEnabled()) {
            msg = sanitize(msg);
            wrapLogger.warn(msg);
        }
    }

    @Override
    public void warn(String format, Object arg) {
        if (isWarnEnabled()) {
            format = sanitize(format);
            // When cleaning is disabled, arguments pass through as the original objects rather
            // than being converted to Strings.
            arg = sanitize(arg);
            wrapLogger.warn(format, arg);
        }
    }

    @Override
    public void warn(String format, Object arg1, Object arg2) {
        if (isWarnEnabled()) {
            format = sanitize(format);
            arg1 = sanitize(arg1);
            arg2 = sanitize(arg2);
            wrapLogger.warn(format, arg1, arg2);
        }
    }

    @Override
    public void warn(String format, Object... arguments) {
        if (isWarnEnabled()) {
            format = sanitize(format);
            arguments = sanitize(arguments);
            wrapLogger.warn(format, arguments);
        }
    }

    @Override
    public void warn(String msg, Throwable t) {
        if (isWarnEnabled()) {
            msg = sanitize(msg);
            wrapLogger.warn(msg, sanitizeThrowable(t));
        }
    }

    @Override
    public boolean isWarnEnabled(Marker marker) {
        return wrapLogger.isWarnEnabled(marker);
    }

    @Override
    public void warn(Marker marker, String msg) {
        if (isWarnEnabled(marker)) {
            msg = sanitize(msg);
            wrapLogger.warn(marker, msg);
        }
    }

    @Override
    public void warn(Marker marker, String format, Object arg) {
        if (isWarnEnabled(marker)) {
            format = sanitize(format);
            arg = sanitize(arg);
            wrapLogger.warn(marker, format, arg);
        }
    }

    @Override
    public void warn(Marker marker, String format, Object arg1, Object arg2) {
        if (isWarnEnabled(marker)) {
            format = sanitize(format);
            arg1 = sanitize(arg1);
            arg2 = sanitize(arg2);
            wrapLogger.warn(marker, format, arg1, arg2);
        }
    }

    @Override
    public void warn(Marker marker, String format, Object... argArray) {
        if (isWarnEnabled(marker)) {
            format = sanitize(format);
            argArray = sanitize(argArray);
            wrapLogger.warn(marker, format, argArray);
        }
    }

    @Override
    public void warn(Marker marker, String msg, Throwable t) {
        if (isWarnEnabled(marker)) {
            msg = sanitize(msg);
            wrapLogger.warn(marker, msg, sanitizeThrowable(t));
        }
    }

    @Override
    public boolean isErrorEnabled() {
        return wrapLogger.isErrorEnabled();
    }

    @Override
    public void error(String msg) {
        if (isErrorEnabled()) {
            msg = sanitize(msg);
            wrapLogger.error(msg);
        }
    }

    @Override
    public void error(String format, Object arg) {
        if (isErrorEnabled()) {
            format = sanitize(format);
            arg = sanitize(arg);
            wrapLogger.error(format, arg);
        }
    }

    @Override
    public void error(String format, Object arg1, Object arg2) {
        if (isErrorEnabled()) {
            format = sanitize(format);
            arg1 = sanitize(arg1);
            arg2 = sanitize(arg2);
            wrapLogger.error(format, arg1, arg2);
        }
    }

    @Override
    public void error(String format, Object... arguments) {
        if (isErrorEnabled()) {
            format = sanitize(format);
            arguments = sanitize(arguments);
            wrapLogger.error(format, arguments);
        }
    }

    @Override
    public void error(String msg, Throwable t) {
        if (isErrorEnabled()) {
            msg = sanitize(msg);
            // The exception handed on is a plain Throwable, so a backend printing its type shows
            // java.lang.Throwable; the original class name survives only at the front of its
            // message.
            wrapLogger.error(msg, sanitizeThrowable(t));
        }
    }

    @Override
    public boolean isErrorEnabled(Marker marker) {
        return wrapLogger.isErrorEnabled(marker);
    }

    @Override
    public void error(Marker marker, String msg) {
        if (isErrorEnabled(marker)) {
            msg = sanitize(msg);
            wrapLogger.error(marker, msg);
        }
    }

    @Override
    public void error(Marker marker, String format, Object arg) {
        if (isErrorEnabled(marker)) {
            format = sanitize(format);
            arg = sanitize(arg);
            wrapLogger.error(marker, format, arg);
        }
    }

    @Override
    public void error(Marker marker, String format, Object arg1, Object arg2) {
        if (isErrorEnabled(marker)) {
            format = sanitize(format);
            arg1 = sanitize(arg1);
            arg2 = sanitize(arg2);
            wrapLogger.error(marker, format, arg1, arg2);
        }
    }

    @Override
    public void error(Marker marker, String format, Object... argArray) {
        if (isErrorEnabled(marker)) {
            format = sanitize(format);
            argArray = sanitize(argArray);
            wrapLogger.error(marker, format, argArray);
        }
    }

    @Override
    public void error(Marker marker, String msg, Throwable t) {
        if (isErrorEnabled(marker)) {
            msg = sanitize(msg);
            wrapLogger.error(marker, msg, sanitizeThrowable(t));
        }
    }
    
    /* Support functions  */
    
    private static boolean isSanitationDisabled() {
        // The property is read lazily on the first call from any logging method and then kept for
        // the life of the class.
        if (disableCleansing == null) {
            // An absent property defaults to "false". Boolean.valueOf yields true only for "true"
            // in any letter case, so a value such as "yes" or "1" leaves cleaning on.
            String property = System.getProperty(KEY_DISABLE_LOG_SANITATION, "false");
            disableCleansing = Boolean.valueOf(property);
        }
        return disableCleansing;
    }
    
    public static String sanitize(String msg) {
        if (isSanitationDisabled()) {
            // The message is returned untouched, including null.
            return msg;
        } else {
            return AxioLogger.cleanString(msg);
        }
    }

    public static Object sanitize(Object arg1) {
        // Null is returned before the flag is consulted, so a null argument stays null whether or
        // not cleaning is on.
        if (arg1 == null) {
            return null;
        } else if (isSanitationDisabled()) {
            return arg1;
        } else if (arg1 instanceof Throwable) {
            return AxioLogger.sanitizeThrowable((Throwable) arg1);
        } 
        return AxioLogger.cleanString(arg1.toString());
    }

    public static Object[] sanitize(Object[] arg1) {
        if (isSanitationDisabled()) {
            return arg1;
        } else {
            // The copy has the same length and order as the input, so placeholder positions in the
            // format still line up with their arguments.
            int size = arg1.length;
            Object[] cleanedArray = new Object[size];
            for (int i = 0; i < arg1.length; i++) {
                Object object = arg1[i];
                Object cleaned;
                if (object instanceof Throwable) {
                    cleaned = sanitizeThrowable((Throwable)object);
                }else {
                    cleaned = sanitize(object);
                }
                cleanedArray[i] = cleaned;
            }
            return cleanedArray;
        }
    }

    /**
     * Remove or modify the string in cases users inputs control characters.
     * 
     * @param msg
     *            String
     * @return String
     */
    private static String cleanString(String msg) {
        try {
            // A null message stays null instead of being encoded; sanitizeThrowable relies on this
            // for exceptions without a message.
            if (msg == null) {
                return msg;
            }

            // URLEncoder escapes every character except letters, digits and ". - * _", writing
            // each byte as %XX, and turns spaces into '+'; reinsertChar then undoes part of this.
            final String encoded = URLEncoder.encode(msg, "UTF-8");
            return reinsertChar(encoded);
        } catch (UnsupportedEncodingException up) {
            // UTF-8 is a charset every JVM must support, so this branch is not expected to run.
            throw new RuntimeException("JVM must handle UTF-8", up);
        }
    }

    /**
     * Finds specific encoded char and reinserts them.
     * 
     * @param msg
     *            String
     * @return String
     */
    private static String reinsertChar(String msg) {
        // reinsert encoded spaces
        String s = msg.replace("+", " ");
        
        // The '+' to space step must run before this loop: a literal '+' arrives as "%2B" and is
        // restored here, so reversing the order would turn those restored plus signs into spaces.
        for (char c : ENCODED_CHARS) {
            // Builds the upper-case escape that URLEncoder produces: '{' is 0x7b, giving "7b",
            // upper-cased to "%7B". Every listed character is at least 0x21, so each escape has
            // two hex digits.
            String encoded = "%" + Integer.toHexString(c).toUpperCase();
            s = s.replace(encoded, Character.toString(c));
        }

        return s;

    }

    /**
     * Takes a throwable and cleans it recursivly. When sanitation is disabled it is returned as is.
     */
    public static Throwable sanitizeThrowable(Throwable in) {
        // When disabled, the original instance is returned as is, including null.
        if (isSanitationDisabled()) {
            return in;
        }
        Throwable out = null;
        if (in != null) {
            // The message keeps the original type in front of the cleaned text, e.g. an
            // IOException with message "bad\nline" becomes "java.io.IOException - bad%0Aline"; a
            // null message gives "java.io.IOException - null".
            out = new Throwable(in.getClass().getCanonicalName() + " - " + AxioLogger.cleanString(in.getMessage()));
            // Recursion follows getCause until it reaches null, which returns null and ends the
            // chain; each cause along the way is rebuilt the same way.
            out.initCause(sanitizeThrowable(in.getCause()));
            // The stack frames are copied so the logged trace still points at where the original
            // was thrown, not at this method.
            out.setStackTrace(in.getStackTrace());
        }

        return out;
    }

}
