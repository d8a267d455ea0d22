/*
 * Lets callers read the code and parameters behind a coded exception.
 */
package com.alvivik.commons.exception;

public interface Coded
{
 public Codes getCode();
 
 public Object[] getParams();

}
