/*
 * Carries a VWRESTExceptionType together with the function code that raised it. The tuple, HTTP
 * status, message and log flag all come from the enum, and the function code completes the tuple.
 * toString adds a bracketed message code unless the exception wraps another.
 */
package filenet.pe.rest;

import filenet.vw.api.VWException;

import java.io.Serializable;

public class VWRESTException extends VWException implements Serializable {
		
	private static final long serialVersionUID = 7425L;
	protected VWRESTExceptionType theVWRESTExceptionType;
	protected int m_function;
		
	/**
	 * The function is kept on this exception, so exceptions of one type raised by different
	 * functions each keep their own tuple.
	 */
	public VWRESTException( int function, VWRESTExceptionType aType, Object ... args ) {
		 super( aType.errorTupleAsString( function ), aType.defaultErrorMsg(), args );
		 theVWRESTExceptionType = aType;
		 m_function = function;
     }
	 
	public VWRESTException( int function, VWRESTExceptionType aType, Throwable cause, Object ... args ) {
		 super( aType.errorTupleAsString( function ), aType.defaultErrorMsg(), args );
		 theVWRESTExceptionType = aType;
		 m_function = function;
		 setCause(cause);
     }	
	 
	 protected short errorNumber() {
		// The short cast does not truncate the listed ids, which run no higher than 9999.
		return ((short) theVWRESTExceptionType.convert());
	 }

	 public String defaultErrorMsg() {
		 return (theVWRESTExceptionType.defaultErrorMsg());
	 }
	 
	 public VWRESTExceptionType VWRESTExceptionValue() {
		 return (theVWRESTExceptionType);
	 }
	 
	 public int errorTuple() {
		 return(theVWRESTExceptionType.errorTuple( m_function ));
	 }
	 
	 public int RESTstat(){
		 return(theVWRESTExceptionType.RESTstat());
	 }
	 
	 public boolean logError() {
		 return( theVWRESTExceptionType.logError());
	 }
	 
	 @Override
	 public String toString() {
		 // This sets the include-root-cause flag to false on this object before the superclass
		 // builds its text, and the flag stays false afterwards.
		 this.setIncludeRootCause(false) ;
		 String result = super.toString();
		 if (!super.m_bWrappedException) {
			String messageCode = tupleToSWGFormatMessageCode(errorTuple());
			if( messageCode != null && !messageCode.isEmpty()) {
				result = "[" + messageCode + "] " + result;
			}
		 }
		 return result;
	 }
	 
}
