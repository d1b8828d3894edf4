package filenet.pe.rest;

import filenet.vw.api.VWException;

import java.io.Serializable;

public class VWRESTException extends VWException implements Serializable {
		
	private static final long serialVersionUID = 7425L;
	protected VWRESTExceptionType theVWRESTExceptionType;
		
	/**
	 * This sets the function on the shared enum constant, so the last exception created with that
	 * type decides the tuple for every holder of that type.
	 */
	public VWRESTException( int function, VWRESTExceptionType aType, Object ... args ) {
		 super( aType.errorTupleAsString(), aType.defaultErrorMsg(), args );
		 theVWRESTExceptionType = aType;
		 aType.setFunction( function );
     }
	 
	public VWRESTException( int function, VWRESTExceptionType aType, Throwable cause, Object ... args ) {
		 // The tuple string is taken from aType before setFunction runs. Because it is cached, it
		 // keeps whatever function was in place when it was first built.
		 super( aType.errorTupleAsString(), aType.defaultErrorMsg(), args );
		 theVWRESTExceptionType = aType;
		 aType.setFunction( function );
		 setCause(cause);
     }	
	 
	 protected short errorNumber() {
		return ((short) theVWRESTExceptionType.convert());
	 }

	 public String defaultErrorMsg() {
		 return (theVWRESTExceptionType.defaultErrorMsg());
	 }
	 
	 public VWRESTExceptionType VWRESTExceptionValue() {
		 return (theVWRESTExceptionType);
	 }
	 
	 public int errorTuple() {
		 return(theVWRESTExceptionType.errorTuple());
	 }
	 
	 public int RESTstat(){
		 return(theVWRESTExceptionType.RESTstat());
	 }
	 
	 public boolean logError() {
		 return( theVWRESTExceptionType.logError());
	 }
	 
	 @Override
	 public String toString() {
		 // This turns off root-cause output on this instance for every later toString call.
		 this.setIncludeRootCause(false) ;
		 String result = super.toString();
		 // Only unwrapped exceptions get the "[code] " prefix, which is built from errorTuple.
		 if (!super.m_bWrappedException) {
			String messageCode = tupleToSWGFormatMessageCode(errorTuple());
			if( messageCode != null && !messageCode.isEmpty()) {
				result = "[" + messageCode + "] " + result;
			}
		 }
		 return result;
	 }
	 
}
