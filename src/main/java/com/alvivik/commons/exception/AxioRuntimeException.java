/*
 * Unchecked counterpart of the base exception with the same coded message format. Its deprecated
 * constructors accept a free-text message alongside a code or instead of one.
 */
package com.alvivik.commons.exception;

/**
 * An Base extension of RunTimeException to provide us with support for some of our patterns
 * for example {@link Codes}
 */
public class AxioRuntimeException extends RuntimeException implements Coded
{

  private static final long serialVersionUID = 8148474708741006552L;
  private Codes errorCode;
  private Object[] params;
  
     
  public AxioRuntimeException(Codes code,Object ... params)
  {
    this(null,code,params);
  }
  
  public AxioRuntimeException(Throwable cause,Codes code,Object...params)
  {
    super(cause);
    this.errorCode=code;
    this.params=params;
  }


  @Deprecated
  public AxioRuntimeException(String message) {
    super(message);
    errorCode=null;
  }
  
  @Deprecated
  public AxioRuntimeException(String message,Codes code) {
    // When a code is given, getMessage ignores this message and the params stay null, so the code
    // formats with a null argument array.
    super(message);
    this.errorCode=code;
  }

  @Deprecated
  public AxioRuntimeException(Throwable t){
    super(t);
    errorCode=null;
  }

  @Deprecated
  public AxioRuntimeException(String msg,Throwable t){
    super(msg,t);
    errorCode=null;
  }
  
  @Deprecated
  public AxioRuntimeException(String msg,Codes code,Throwable t)
  {
    // As with the message-and-code constructor, msg is only returned by getMessage when the code
    // is null.
    super(msg,t);
    this.errorCode=code;
  }
  
  @Override
  public Codes getCode() {
    return errorCode;
  }

	@Override
	public Object[] getParams() {
		return params;
	}
	
  @Override
  public String getMessage() {
    // Yields the code's string form, a colon, and the code's text formatted with the params.
    if (errorCode == null) {
        // legacy
        return super.getMessage();
    }
    else
        return (errorCode + ": " + errorCode.getMessage(params));
  }
  
  
}
