package filenet.pe.rest;

/**
 * Exception for a request method that is not allowed.
 */
public class NotAllowedException extends VWRESTException
{
   /**
    * Serial Version UID
    */
   private static final long serialVersionUID = 1L;

   /**
    * String of allowed methods.
    */
   private String allowedMethods = null;

   /**
    * Create an NotAllowedException object from an REST exception number.
    * @param allowedMethods string containing the list of allowed methods.
    * @param functionCode the exception number
    * @param exStrIDArg REST exception description String Id
    * @param args argument substitution strings for the exception description.
    */
   public NotAllowedException(String allowedMethods, int functionCode, VWRESTExceptionType exStrIDArg, Object... args)
   {
      super(functionCode, exStrIDArg, args);
      // Kept only for the caller; the superclass is not given it.
      this.allowedMethods = allowedMethods;
   }

   /**
    * Create an NotAllowedException object from an REST exception number.
    * @param allowedMethods string containing the list of allowed methods.
    * @param functionCode the exception number
    * @param exStrIDArg REST exception description String Id
    * @param cause exception reference
    * @param args argument substitution strings for the exception description.
    */
   public NotAllowedException(String allowedMethods, int functionCode, VWRESTExceptionType exStrIDArg, Throwable cause,
         Object... args)
   {
      super(functionCode, exStrIDArg, cause, args);
      this.allowedMethods = allowedMethods;
   }

   /**
    * Create an NotAllowedException object
    */
   public NotAllowedException()
   {
      // Uses the fixed function code 24 with no message arguments. allowedMethods stays null for
      // this constructor.
      super(VWRESTExceptionType.ST_BASEHANDLER,
            VWRESTExceptionType.ERR_NOT_ALLOWED_notAllowed);
   }

   /**
    * Get the list of allowed methods
    * @return string containing the allowed methods
    */
   public String getAllowMethods()
   {
      // Returns null when the no-argument constructor was used or when null was passed in.
      return allowedMethods;
   }

}
