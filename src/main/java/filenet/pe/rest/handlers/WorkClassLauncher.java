/*
 * Handles a work class under a roster, for a work object number supplied by the client. GET reads
 * the matching work object and returns it as step-element JSON. POST creates a live work object
 * with that number and the fields from a JSON body, and answers 201 Created with the new
 * resource's URI. DELETE and PUT always throw NotAllowedException naming GET and POST as allowed.
 * Both GET and POST first reject a work object number made only of '0' characters, and both turn
 * specific server error tuples found at the root cause into REST errors, rethrowing everything
 * else.
 */
package filenet.pe.rest.handlers;

import filenet.pe.rest.IPEResourceHandler;
import filenet.pe.rest.IPEResourceResponse;
import filenet.pe.rest.JSONPEResourceResponse;
import filenet.pe.rest.NotAllowedException;
import filenet.pe.rest.PEResourceRequest;
import filenet.pe.rest.RESTConstants;
import filenet.pe.rest.VWRESTException;
import filenet.pe.rest.VWRESTExceptionType;
import filenet.vw.api.VWCreateLiveWOResult;
import filenet.vw.api.VWException;
import filenet.vw.api.VWRoster;
import filenet.vw.api.VWRosterQuery;
import filenet.vw.api.VWServerException;
import filenet.vw.api.VWSession;
import filenet.vw.api.VWStepElement;
import filenet.vw.base.logging.Logger;

import java.util.ArrayList;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.json.JSONArtifact;
import org.apache.commons.json.JSONObject;

public class WorkClassLauncher implements IPEResourceHandler 
{
	/**
	 * Reported to clients as the allowed methods whenever a method is refused, including the
	 * work-object-exists case in onPost.
	 */
	private static final String ALLOWED_METHODS="Get, Post";
	
	protected static final Logger logger				 = Logger.getLogger(RESTConstants.LOGGER_REST_HANDLER);
	protected static final String m_className            = "WorkClassLauncher";

	public IPEResourceResponse onDelete(PEResourceRequest peResReq,
			VWSession session) throws Exception 
	{
		throw new NotAllowedException(ALLOWED_METHODS, VWRESTExceptionType.ST_WORKCLASS_LAUNCHER, VWRESTExceptionType.ERR_NOT_ALLOWED_notAllowed,
				"DELETE", peResReq.getPathHelper().getPathInfo(), ALLOWED_METHODS);
	}
    //for the GET and POST, check the WOB 
 	private boolean wobAll0s(String wob)
 	{
 		// A null or empty value gives a length of zero, so the loop never runs and the method
 		// returns true; callers therefore reject a missing number as well as one like "000".
 		int slen=wob==null?0:wob.length();
 		for(int i=0;i <slen;i++)
 			if(wob.charAt(i)!='0')
 				return false;
 		
 		return true;
 	}

	public IPEResourceResponse onGet(PEResourceRequest peResReq,
			VWSession session) throws Exception 
	{
		String requestId=peResReq.getRequestId();
		String wcName=peResReq.getPathHelper().getParameter(RESTConstants.PATHINFO_WORKCLASSNAME);
		String rosterName=peResReq.getPathHelper().getParameter(RESTConstants.PATHINFO_ROSTERNAME);
		String wobID=peResReq.getPathHelper().getParameter(RESTConstants.PATHINFO_WOBID);
		
		//check for the validity of the wobID
        String m_method="onGet:"+rosterName+":"+wcName+":"+wobID+":"+requestId;
        logger.entering(m_className, m_method);
        
		try
        {
    		if(wobAll0s(wobID))
    			throw new VWRESTException(VWRESTExceptionType.ST_WORKCLASS_LAUNCHER, VWRESTExceptionType.ERR_INVALID_PARAMS_INVALID_CREATEWOB);
    		
    		//get the step element and return it as json(whether it is wobExists or not exists)
    		VWRoster roster = session.getRoster(rosterName); 
    		int queryFlags = 4195;   		
    		int fetchType=5;
    		// Using one array for both bounds makes the query an exact match on the work object
    		// number.
    		Object[] minValues = {wobID};
    		Object[] maxValues = minValues;
    		String indexName="F_WobNum~~"+wcName;
    		
    		try
    		{
    			VWRosterQuery query = roster.createQuery(indexName,minValues,maxValues,queryFlags,null,null, fetchType);
    			//There should only be one element(as wobid is unique) returned else throw the Exception
    			if (!query.hasNext())
    			{
    				throw new VWRESTException(VWRESTExceptionType.ST_WORKCLASS_LAUNCHER,
    						VWRESTExceptionType.ERR_INVALID_PATH_invalidP, peResReq.getPathHelper().getPathInfo());
    			}
    			// Only the first returned element is used; any further match is ignored.
    			VWStepElement step = (VWStepElement) query.next();
    			JSONArtifact resJSON=peUtils.VWStepElement2JSON(step, false, peResReq); 
    			return new JSONPEResourceResponse(resJSON);
    			
    		}
    		catch(VWException ex)
    		{
    			// Only a server exception at the root that carries this one tuple value becomes a
    			// resource-gone error. Any other root cause, or a server error with another tuple,
    			// falls through, and the original exception is rethrown.
    			Throwable t= ex.getRootCause();
    			if (t instanceof  VWServerException)
    			{
                    VWServerException vwex=(VWServerException) t;
                    logger.throwing(m_className, m_method, ex);
                    if (vwex.getTuple().longValue()==-717094907L)
                    	throw new VWRESTException(VWRESTExceptionType.ST_WORKCLASS_LAUNCHER, VWRESTExceptionType.ERR_RESOURCE_GONE_RESOURCE_GONE,
                    			ex, peResReq.getPathHelper().getPathInfo());
    			}

    			throw ex;
        		
    		}
        } 
		finally
        {
            logger.exiting(m_className, m_method);
        }
	}

	public IPEResourceResponse onPost(PEResourceRequest peResReq,
			VWSession session) throws Exception 
	{
		String wcName=peResReq.getPathHelper().getParameter(RESTConstants.PATHINFO_WORKCLASSNAME);
		String rosterName=peResReq.getPathHelper().getParameter(RESTConstants.PATHINFO_ROSTERNAME);
		String wobID=peResReq.getPathHelper().getParameter(RESTConstants.PATHINFO_WOBID);      
		// Label for entry and exit logging; the finally block writes the exit entry on every
		// return or throw.
		String m_method="onPost:"+rosterName+":"+wcName+":"+wobID+":"+peResReq.getRequestId();
		logger.entering(m_className, m_method);

		try
        {
    		if (wobAll0s(wobID))
    			throw new VWRESTException(VWRESTExceptionType.ST_WORKCLASS_LAUNCHER, VWRESTExceptionType.ERR_INVALID_PARAMS_INVALID_CREATEWOB);	

			// The POE request parameter is looked up case-insensitively with this default, so an
			// absent parameter reads as "0" and fails the check below; only the exact value "1"
			// lets creation go ahead.
			String optionalCreateWobbWOPEOE="0";
    		boolean isPOE=peResReq.getRequestParamOneIgnoreCase("POE",
    				optionalCreateWobbWOPEOE).equals("1");
    		if (!isPOE)
    			throw new VWRESTException(VWRESTExceptionType.ST_WORKCLASS_LAUNCHER, VWRESTExceptionType.ERR_INVALID_PARAMS_MISSING_REQUIRED_HEADER);

    		Object requestBody=peResReq.getRequestBody();
    		// The body must already be parsed into a JSONObject; a null body, an array or any
    		// other type is logged and rejected as an invalid request body.
    		if(requestBody==null || !(requestBody instanceof JSONObject))
    		{
    			logger.severe(m_className, m_method, "DID NOT GET A JSON Object");
    			throw new VWRESTException(VWRESTExceptionType.ST_WORKCLASS_LAUNCHER, VWRESTExceptionType.ERR_INVALID_PARAMS_INVALID_REQ_BODY);
    		}
			
    		JSONObject reqJSONObj = (JSONObject) requestBody;
			
    		ArrayList<String> aFieldNames=new ArrayList<String>(1);
    		ArrayList<Object> aFieldValues=new ArrayList<Object>(1);
			
    		//add F_WobNum as the first field to be set
			
        	aFieldNames.add("~F_WobNum");	
        	// The path's work object number is always the first name and value pair, added before
        	// the body's fields, and the two lists stay index-aligned so they can be turned into
        	// parallel arrays.
        	aFieldValues.add(wobID);
	
			peUtils.GetFieldsFromRequestJSON(reqJSONObj,  aFieldNames, aFieldValues);
			
			//convert the field names and their values into String[] and Object[]
			String[] fieldNames = aFieldNames.toArray(new String[0]);
	    	Object[] fieldValues = aFieldValues.toArray();
			
	    	VWCreateLiveWOResult[] createResult=null;
	    	
	    	try
	    	{
	    		// Creation uses the parallel name and value arrays and the work class from the
	    		// path; only createResult[0] is examined afterwards.
	    		createResult= session.createLiveWorkObject( fieldNames, fieldValues, wcName, 1);	    			
	    	}
	    	catch(VWException ex)
	    	{
	    		logger.throwing(m_className, m_method, ex);
    			Throwable t= ex.getRootCause();
    			int err=0;
    			if (t instanceof  VWServerException)
    			{
                    VWServerException vwex=(VWServerException) t;
                    logger.throwing(m_className, m_method, ex);
                    err=vwex.getTuple().intValue();
                    logger.info("Launcher err tuple "+err);
                    
                    switch (err)
                    {
	                    case -717094909: /*405*/
	                    	throw new NotAllowedException(ALLOWED_METHODS, VWRESTExceptionType.ST_WORKCLASS_LAUNCHER, VWRESTExceptionType.ERR_NOT_ALLOWED_WOB_EXISTS);
	                    case -717094905: /*410*/
	                    	throw new VWRESTException(VWRESTExceptionType.ST_WORKCLASS_LAUNCHER, VWRESTExceptionType.ERR_RESOURCE_GONE_EXPIRED_CREATEWOB, ex,new Object[]{});
	                    	
	                    case -717094906: //"invalidP",400
	                    	throw new VWRESTException(VWRESTExceptionType.ST_WORKCLASS_LAUNCHER, VWRESTExceptionType.ERR_INVALID_PATH_INVALID_CREATEWOB, ex,new Object[]{});
                    	default:
                    		throw ex;
                    }
    			}
    			else
    				throw ex;
	    	}
	    	
			// Even without an exception, an empty result, or a first result that reports failure,
			// becomes a VWException naming the work object number; the failure message includes
			// that result's string form.
			if (createResult==null || createResult.length==0)
				throw new VWException("pe.rest.handler.AWorkClass.noWorkflowCreateResultWasReturned","Workflow creation had no returned result for {0}",wobID);
	    	else
			if (!createResult[0].success())
				throw new VWException("pe.rest.handler.AWorkClass.WorkflowCreationError","Workflow creation for F_WobNum={0} has error {1}",wobID,createResult[0].toString());
	    	
			// The number returned by the server replaces the path value, so the URI below points
			// at the object actually created.
			wobID=createResult[0].getWorkObjectNumber();
			
            // Each segment is encoded separately before being joined under the rosters path, and
            // the same URI goes into both the JSON body and the Location header of the 201
            // response.
            String URI=BaseHandler.buildURI( peResReq, "rosters/"+peUtils.encode(rosterName)+"/wc/"+peUtils.encode(wcName)+"/wob/"+peUtils.encode(wobID));
			JSONObject jsonRes = new JSONObject();
			jsonRes.put("URI", URI);
			
			JSONPEResourceResponse res=new JSONPEResourceResponse(jsonRes);
			res.setStatus(HttpServletResponse.SC_CREATED);
			res.putHeader("Location", URI,false);
			return res;
			
        } 
		finally
        {
            logger.exiting(m_className, m_method);
        }
	}

	public IPEResourceResponse onPut(PEResourceRequest peResReq,
			VWSession session) throws Exception 
	{
		throw new NotAllowedException(ALLOWED_METHODS, VWRESTExceptionType.ST_WORKCLASS_LAUNCHER, VWRESTExceptionType.ERR_NOT_ALLOWED_notAllowed,
				"PUT", peResReq.getPathHelper().getPathInfo(), ALLOWED_METHODS);
	}

}
