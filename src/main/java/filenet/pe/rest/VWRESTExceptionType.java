package filenet.pe.rest;

/**
 * Catalogues the REST errors: each constant pairs message text, a numeric id and an HTTP status.
 * Callers pass a constant and one of the ST_ function codes to VWRESTException, which uses
 * errorTupleAsString and defaultErrorMsg to build its message and errorTuple and RESTstat for the
 * numeric code and response status. The tuple combines root 45, the function code and the id.
 */
public enum VWRESTExceptionType {
	
	ERR_CONFLICT_EXCEPTION_ACCESS_DENIED("Action {0} is denied", 1, 409),
	ERR_INVALID_PARAMS_REQUEST_EMPTY("Request is empty!", 10, 400),
	ERR_INVALID_PARAMS_INVALID_FILTER_NAME("Invalid filter name", 11, 400), 
	ERR_INVALID_PARAMS_NORESPONSE("No response was set.", 12, 400),
	ERR_INVALID_PARAMS_MISSINGJSONPARAM("Missing JSON parameter for {0}.", 13, 400),
	ERR_INVALID_PARAMS_INVATTACHMENT_TYPE("Invalid attachment type for {0}.", 14, 400),
	ERR_INVALID_PARAMS_INVALIDJSONPARAM("Invalid JSON parameter for {0}.", 15, 400),
	ERR_INVALID_PARAMS_INVALID_CREATEWOB("Invalid work object number.", 16, 400),
	ERR_INVALID_PARAMS_MISSING_REQUIRED_HEADER("Missing required header.", 17, 400),
	ERR_INVALID_PARAMS_INVALID_REQ_BODY("Request body is either empty or not containing valid data.", 18, 400),
	ERR_INVALID_PARAMS_INVALID_ACTION("The action parameter is missing or is invalid.", 19, 400),
	ERR_INVALID_PARAMS_MISSING_PARAMETER("A parameter value was not specified. The parameter {0} requires a value.\nSpecify a valid value for this parameter.", 20, 400),
	ERR_INVALID_PARAMS_INVALID_DOMAIN_NAME("An invalid domain name was specified. The domain name {0} was not found.\nSpecify a valid domain name.", 21, 400),
	ERR_INVALID_PARAMS_NO_JSON_OBJECT("DID NOT GET A JSON Object", 22, 400),
	ERR_INVALID_PARAMS_INVALID_PARAMETER("Invalid value for parameter {0}.\nSpecify a valid value for this parameter.", 23, 400),
	ERR_INVALID_PATH_invalidP("Invalid path: {0}", 50, 404),
	ERR_INVALID_PATH_INVALID_CREATEWOB("Invalid work object number.", 51, 404),
	ERR_INVALID_WORKCLASS("Invalid Work Class name: {0}.", 60, 500),
	ERR_NO_PERMISSION_500("Security attributes disallow access to {0}.", 70, 500),
	ERR_NO_PERMISSION("Security attributes disallow access to {0}.", 71, 403),
	ERR_NOT_ALLOWED_notAllowed("Operation {0} on Resource{1} is not allowed. Allowable operations are: {2}", 100, 405),
	ERR_NOT_ALLOWED_WOB_EXISTS("Work object exists with the same number.", 101, 405),
	
	ERR_OBJECT_NOT_FOUND_NOT_VALID_QUEUE("The queue {0} or work item {1} is not valid for this session.", 200, 404),
	ERR_OBJECT_NOT_FOUND_ROLE_NOT_FOUND("Either Application Space {0} or Role {1} is not found.", 201, 404),
	ERR_OBJECT_NOT_FOUND_WORKITEM_NOT_FOUND_MSG("Work item {0} not found.", 202, 404),
	ERR_OBJECT_NOT_FOUND_QUEUE_ELEM_NOT_FOUND("Either the queue {0} or the inbasket {1} is not valid.", 203, 404),
	ERR_OBJECT_NOT_FOUND_APPSPACE_NOT_FOUND("Application Space {0} is not found.", 204, 404),
	ERR_OBJECT_NOT_FOUND_WORKITEM_NOT_FOUND("Work item {0} not found.", 205, 404),
	ERR_RESOURCE_GONE_EXPIRED_CREATEWOB("Expired work object number.", 300, 410),
	ERR_RESOURCE_GONE_RESOURCE_GONE("{0}", 301, 410),
	ERR_REST_DOWNSTREAM("Downstream error.  See chained exception",9999, 500);
	
	
	/**
	 * 45 is 0x2d, the value placed in the top byte by errorTuple.
	 */
	final public static int ERROR_ROOT_NUM=45;  // class error value
	
	/**
	 * Function codes, 0 to 25, that VWRESTException stores and places into both forms of the
	 * tuple.
	 */
	final public static int ST_WORKBASKET_HANDLER = 0; 
	final public static int ST_RESOURCE_REQUEST = 1; 
	final public static int ST_WRITABLEROLE = 2; 
	final public static int ST_STEPELEMENT = 3; 
	final public static int ST_WORKBASKET_FILTERS = 4; //"WorkBasketFilters"
	final public static int ST_CONFIGURATION = 5; 		   //"Configuration"
	final public static int ST_WORKBASKETCOLUMNATTR = 6; //"WorkBasketColumnAttr"
	final public static int ST_WORKBASKETFILTERATTR = 7; //"WorkBasketFilterAttr"
	final public static int ST_WORKCLASS_LAUNCHER = 8; 	//"WorkClassLauncherResource"
	final public static int ST_PEUTILS = 9; 			//"PEUtils"
	final public static int ST_QUEUE_ELEMENTS = 10;  	//"QueueElements"
	final public static int ST_MEMBERS = 11;
	final public static int ST_WRITABLE_APPSPACE = 12;  // "WritableApplicationSpace"
	final public static int ST_WRITABLE_ROLES = 13;  	//"WritableRoles"
	final public static int ST_AWORKCLASS = 14;			//"AWorkClass"
	final public static int ST_WORKCLASS_STRUCTURE = 15; //"WorkClassStructure"
	final public static int ST_ROLE_ATTRIBUTES = 16; 	//"RoleAttributes"
	final public static int ST_MILESTONES = 17; 		//"Milestones"
	final public static int ST_ROLE = 18; 				//"Role"
	final public static int ST_QUEUE_ELEMENTS_COUNT = 19; //"QueueElementsCount"
	final public static int ST_ROLE_NAMES = 20; 		//"RoleNames"
	final public static int ST_ROLES = 21;  			// "Roles"
	final public static int ST_WORKBASKET = 22;
	final public static int ST_WORKBASKET_COLUMNS = 23; //"WorkBasketColumns"
	final public static int ST_BASEHANDLER = 24;   		//  "BaseHandler"
	final public static int ST_USERS = 25;  			// Users
    
    static private enum errLevel { notLog, Log};
    /**
     * Starts as Log for every constant, and logError reports whether it still is.
     */
    protected errLevel m_errLevel = errLevel.Log;
	/**
	 * Ids are distinct across the constants listed, so an id together with a function code
	 * identifies one error.
	 */
	protected  final int m_errId;
	protected String m_errText;
	/**
	 * HTTP status reported for the error, for example 404 for the not-found group.
	 */
	protected final int   m_rc;
	
	/**
	 * The {n} placeholders in the text correspond in order to the args passed to VWRESTException.
	 */
	private VWRESTExceptionType(final String m_Desc, final int lid, final int rc)
	{ 
		this.m_errText = m_Desc;
		this.m_errId = lid;
		this.m_rc = rc;
	}
	
	 public boolean logError() {
		 return( m_errLevel == errLevel.Log);
	 }
	 
	 public  int convert() {
		 return(m_errId);
	 }
	 public String defaultErrorMsg() {
		 return(m_errText);
	 }
	 public int errorTuple(int function) {
		 // Function code 3 with id 202 gives 0x2d000000 | 0x30000 | 0xCA = 0x2D0300CA. The
		 // function code fits in bits 16 to 23 only while it stays below 256, and a positive short
		 // id keeps the low half from spilling into the other bits.
		 return ( 0x2d000000 | function << 16 | (short) m_errId);
	 }
     public int RESTstat()
     {
        return(m_rc);
     }
     
     public  String errorTupleAsString(int function)
     {
        // For example, function 3 and id 202 give "<45,3,202>".
        StringBuilder console = new StringBuilder();
        console.append("<");
        console.append(VWRESTExceptionType.ERROR_ROOT_NUM);
        console.append(",");
        console.append(function);
        console.append(",");
        console.append(m_errId);
        console.append(">");
        return console.toString();
     }

}
