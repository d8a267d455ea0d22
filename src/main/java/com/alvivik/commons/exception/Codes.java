/*
 * A message code that formats its text from the given arguments.
 */
package com.alvivik.commons.exception;

public interface Codes
{
 public String getMessage(Object ... args);
}
