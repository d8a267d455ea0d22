/*
 * Checked exception whose message is built from a Codes value and its parameters, falling back to
 * the plain Throwable message when no code is set.
 */
package com.alvivik.commons.exception;

/**
 * Base checked exception class.
 *
 * Implements a pattern for having a proper Exception message according to
 * some reference documentation (code).
 */
public class AxioBaseException extends Exception implements Coded {

    private static final long serialVersionUID = -2203078250835318909L;

    private Codes exceptionCode;
    private Object[] params;

    public AxioBaseException(Codes exceptionCode,Object ... params) 
    {
    	// The cause is null, so the Throwable message is null and only the coded message is
    	// reported.
    	this(null,exceptionCode,params);
      
    }

    public AxioBaseException(Throwable cause,Codes code,Object ...params)
    {
      super(cause);
      exceptionCode=code;
      this.params=params;
    }
 
    @Deprecated
    public AxioBaseException(String message, Throwable cause) {
        super(message, cause);
    }

    @Deprecated
    public AxioBaseException(String message) {
        super(message);
    }
    
    @Deprecated
    public AxioBaseException(Throwable cause) {
      // Passes a null code, so getMessage falls back to the cause's description.
      this(cause,null,(Object[])null);
    }

    @Override
    public String getMessage() {
        // A code printing as E1 whose getMessage returns T yields "E1: T".
        if (exceptionCode == null) {
            // legacy
            return super.getMessage();
        }
        else
            return (exceptionCode + ": " + exceptionCode.getMessage(params));
    }

    @Override
    public Codes getCode() {
      return exceptionCode;
    }

	@Override
	public Object[] getParams() {
		return params;
	}

}
