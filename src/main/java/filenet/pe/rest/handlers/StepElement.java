package filenet.pe.rest.handlers;

import filenet.pe.rest.HTTPException;
import filenet.pe.rest.IPEResourceHandler;
import filenet.pe.rest.IPEResourceResponse;
import filenet.pe.rest.JSONPEResourceResponse;
import filenet.pe.rest.JSONUtils;
import filenet.pe.rest.PEResourceRequest;
import filenet.pe.rest.RESTConstants;
import filenet.pe.rest.VWRESTException;
import filenet.pe.rest.VWRESTExceptionType;
import filenet.vw.api.VWException;
import filenet.vw.api.VWQueue;
import filenet.vw.api.VWQueueQuery;
import filenet.vw.api.VWSession;
import filenet.vw.api.VWStepElement;
import filenet.vw.base.VWObjectNotFoundException;
import filenet.vw.base.VWString;
import filenet.vw.base.logging.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.json.JSONArtifact;
import org.apache.commons.json.JSONObject;

/**
 * Handles GET and PUT on one work item, found by the queueName and wobID path parameters. Its ETag
 * is the F_UTAGID property, so clients can cache reads and updates can be rejected when the item
 * has changed.
 */
@SuppressWarnings("restriction")
public class StepElement extends BaseHandler implements IPEResourceHandler {

	/** logger */
	protected static final Logger logger = Logger
			.getLogger(RESTConstants.LOGGER_REST_HANDLER);

	/** Class name string for tracing */
	protected static final String m_className = "StepElement";
	
	/** Work item not found message */
	protected static final VWString WORKITEM_NOT_FOUND_MSG = new VWString(
	        "filenet.pe.rest.handlers.StepElement.WorkItemNotFound", 
	        "Work item {0} not found.");
	
	/** Action denied message */
    protected static final VWString ACTION_DENIED_MSG = new VWString(
            "filenet.pe.rest.handlers.StepElement.ActionDenied", 
            "Action {0} is denied"); 
    
    /** Invalid domain name */
    protected static final VWString INVALID_DOMAIN_NAME = new VWString(
            "filenet.pe.rest.handlers.StepElement.InvalidDomain", 
            "An invalid domain name was specified. The domain name {0} was not found. /n" +
            "Specify a valid domain name.");
    
    /** Missing required parameter */
    protected static final VWString MISSING_PARAMETER = new VWString(
            "filenet.pe.rest.handlers.StepElement.MissingParameter", 
            "A parameter value was not specified. The parameter {0} requires a value. /n" +
            "Specify a valid value for this parameter.");
    
    /** Invalid action parameter */
    protected static final VWString INVALID_ACTION = new VWString(
            "filenet.pe.rest.handlers.StepElement.InvalidAction", 
            "The action parameter is missing or is invalid.");
    
    /** No JSON object */
    protected static final VWString NO_JSON_OBJECT = new VWString(
            "filenet.pe.rest.handlers.StepElement.NoJSONObj", 
            "DID NOT GET A JSON Object");
    
    /** Not a valid queue message */
    protected static final VWString NOT_VALID_QUEUE = new VWString(
            "filenet.pe.rest.handlers.StepElement.NotValidQ",
            "The queue {0} or work item {1} is not valid for this session.");
	
	public StepElement() {
		super();
	}

	// JSON APIs

	/**
	 * HTTP GET Operation to be implemented by the handler. Object locked by
	 * other user throws a VWException. Description on handleGet in
	 * {@link IPEResourceHandler}
	 * 
	 * @see IPEResourceHandler#onGet(PEResourceRequest, VWSession)
	 */
	public IPEResourceResponse onGet(PEResourceRequest peResReq, VWSession session) throws Exception {

		// Both values come from the URL path. They are also built into the trace method name so
		// each log line names the work item and the request.
		String queueName = peResReq.getPathHelper().getParameter(RESTConstants.PATHINFO_QUEUENAME);
		String wobNum = peResReq.getPathHelper().getParameter(RESTConstants.PATHINFO_WOBID);
		String m_method = "onGet:" + queueName + ":" + wobNum + ":"
				+ peResReq.getRequestId();
		logger.entering(m_className, m_method);

		VWStepElement se = null;
		JSONPEResourceResponse response = null;

		HashMap<String, List<String>> params = peResReq.getRequestParams();
		// get the etag param
		List<String> ifNoneMatch = peUtils.getParam(params, "If-None-Match");

		// A null result means the queue exists but holds no item with this number. A queue the
		// session cannot see throws inside fetchStepElement instead.
		se = fetchStepElement(session, queueName, wobNum);
		if (se != null) {
			// deternime the eTag and see if we need to return a 304
			String eTag = getETag(se);

			// The header value must equal the ETag string exactly. If the header is absent the
			// list is null and the full item is always returned.
			if (ifNoneMatch != null && ifNoneMatch.contains(eTag)) {
				// A 304 returns before the exiting trace call, so this path logs no exit.
				return createNotModifiedResponse();
			}

			// The second argument is passed as false, and the JSON is built from the element as
			// fetched.
			JSONArtifact result = peUtils.VWStepElement2JSON(se, false,
					peResReq);
			// setup the response
			response = new JSONPEResourceResponse(result);
			// add the etag to the response
			response.putHeader("ETag", eTag, false);
			logger.exiting(m_className, m_method);
			return response;
		} else {
			// Signals that no work item with this number exists in the queue.
			throw new VWRESTException(VWRESTExceptionType.ST_STEPELEMENT, VWRESTExceptionType.ERR_OBJECT_NOT_FOUND_WORKITEM_NOT_FOUND_MSG, wobNum);
		}
	}
	
	/**
	 * HTTP PUT Operation to be implemented by the handler Description of
	 * handlePut in {@link IPEResourceHandler}
	 * 
	 * @see IPEResourceHandler#onPut(PEResourceRequest, VWSession)
	 */
	public IPEResourceResponse onPut(PEResourceRequest peResReq, VWSession session) throws Exception {

		String queueName = peResReq.getPathHelper().getParameter(RESTConstants.PATHINFO_QUEUENAME);
		String wobNum = peResReq.getPathHelper().getParameter(RESTConstants.PATHINFO_WOBID);
		String m_method = "onPut:" + queueName + ":" + wobNum + ":"
				+ peResReq.getRequestId();
		logger.entering(m_className, m_method);

		VWStepElement se = null;
				
		// access the request parameters
		String action = peResReq.getRequestParamOne(RESTConstants.PARAM_ACTION, null);

		JSONPEResourceResponse response = null;
		// get the if-Match header
		HashMap<String, List<String>> params = peResReq.getRequestParams();
		// get the etag param
		List<String> ifMatch = peUtils.getParam(params, "If-Match");

		// Content is returned only when the parameter is exactly "1". Any other value, or none,
		// gives an empty body.
		boolean responseContent = peResReq.getRequestParamOne(RESTConstants.PARAM_RESPONSECONTENT,
				"0").equals("1");

		// try to find the stepElement
		se = fetchStepElement(session, queueName, wobNum);

		// This check runs after the fetch, so a bad queue is reported before a missing action.
		if (action == null) {
			// in case there wasn't a valid action to perform
            throw new VWRESTException(VWRESTExceptionType.ST_STEPELEMENT, VWRESTExceptionType.ERR_INVALID_PARAMS_INVALID_ACTION);
		}

		if (se != null) {
			// see if the passed in eTag matches the one computed from the
			// stepelement
			String eTag = getETag(se);
			// Throws 409 unless If-Match holds the current ETag, so every PUT must send If-Match.
			// A stale value rejects the action before anything changes.
			checkETag(ifMatch, eTag);

			boolean returnContent = false;

			// take the appropriate action on the stepelement
			if (action.equals(RESTConstants.PARAM_ACTION_VERB_LOCK)) {
				// do the lock (non override)
				se.doLock(false);
				// Only the two lock actions can return the item's JSON. Every other action answers
				// with an empty body.
				returnContent = true;
			} else if (action.equals(RESTConstants.PARAM_ACTION_VERB_OVERRIDELOCK)) {
				// do an override lock
				se.doLock(true);
				returnContent = true;
			} else if (action.equals(RESTConstants.PARAM_ACTION_VERB_SAVE)) {
				// this is a save without commit
				updateStepElement(peResReq, se, true);

				// The body is required here (expectContent true), so a save with no JSON object
				// fails. Passing false to doSave keeps the lock.
				se.doSave(false);
			} else if (action.equals(RESTConstants.PARAM_ACTION_VERB_SAVEANDUNLOCK)) {
				// this is a save and an unlock
				updateStepElement(peResReq, se, false);
				// Passing true to doSave saves and releases the lock. A missing body is allowed
				// and only the save and unlock happen.
				se.doSave(true);
			} else if (action.equals(RESTConstants.PARAM_ACTION_VERB_ABORT)) {
				// abort this work item
				se.doAbort();
			} else if (action.equals(RESTConstants.PARAM_ACTION_VERB_DISPATCH)) {
				// dispatch it
				updateStepElement(peResReq, se, false);
				// Request fields are applied before dispatch so the new values go with the item.
				se.doDispatch();
			} else if (action.equals(RESTConstants.PARAM_ACTION_VERB_REASSIGN)) {
				// check if we are allowed to do this
				if (se.getCanReassign() == false) {
                    // The item's own reassign flag gates this action. A denial throws before any
                    // change is made.
                    throw new VWRESTException(VWRESTExceptionType.ST_STEPELEMENT, VWRESTExceptionType.ERR_CONFLICT_EXCEPTION_ACCESS_DENIED, action);
				}

				// get the current user
				session.fetchCurrentUserInfo().getName();

				// get the username and domain
				String participant = peResReq.getRequestParamOne(RESTConstants.PARAM_PARTICIPANT, null);
				String domainName = peResReq
						.getRequestParamOne(RESTConstants.PARAM_DOMAIN, null);

				// This queueName is a query parameter, separate from the path queue used to find
				// the item. It may be null.
				String queue = peResReq.getRequestParamOne(RESTConstants.PARAM_QUEUENAME, null);
				// Anything other than a case-insensitive "true" counts as false.
				boolean delegateFlag = Boolean.parseBoolean(peResReq
						.getRequestParamOne(RESTConstants.PARAM_DELEGATEFLAG, "false"));
				// update the stepElement first
				updateStepElement(peResReq, se, false);

				// Field updates are applied to the in-memory element before this check. When it
				// throws, those updates are not saved.
				if (participant == null) {
                    throw new VWRESTException(VWRESTExceptionType.ST_STEPELEMENT, VWRESTExceptionType.ERR_INVALID_PARAMS_MISSING_PARAMETER, RESTConstants.PARAM_PARTICIPANT);
				}

				// lock it
				se.doLock(true);
				if (domainName == null) {
					// do a reassign
					se.doReassign(participant, delegateFlag, queue);
				} else {

					// Maps the domain name to its directory name. Null means the domain is
					// unknown.
					String domainDn = peUtils.getDomainDn(session, domainName);
					if (domainDn == null) {
						// release the lock taken above
						se.doAbort();
                        throw new VWRESTException(VWRESTExceptionType.ST_STEPELEMENT, VWRESTExceptionType.ERR_INVALID_PARAMS_INVALID_DOMAIN_NAME, domainName);
					}

					se.doReassignByDomain(domainDn, participant, delegateFlag,
							queue);
				}
			} else if (action.equals(RESTConstants.PARAM_ACTION_VERB_MOVETOINBOX)) {
				// check if we are allowed to do this
				if (se.getCanReassign() == false) {
                    throw new VWRESTException(VWRESTExceptionType.ST_STEPELEMENT, VWRESTExceptionType.ERR_CONFLICT_EXCEPTION_ACCESS_DENIED, action);
				}

				// do the update first
				updateStepElement(peResReq, se, false);

				// lock to true
				se.doLock(true);

				// get the current user
				String currentUser = session.fetchCurrentUserInfo().getName();

				// do the reassign to the inbox
				se.doReassign(currentUser, false, "Inbox");
			} else if (action.equals(RESTConstants.PARAM_ACTION_VERB_RETURNTOSOURCE)) {
				// Return to source has its own permission flag, separate from the reassign flag.
				if (se.getCanReturnToSource() == false) {
                    throw new VWRESTException(VWRESTExceptionType.ST_STEPELEMENT, VWRESTExceptionType.ERR_CONFLICT_EXCEPTION_ACCESS_DENIED, action);
				}

				// do the update first
				updateStepElement(peResReq, se, false);
				// The catch rethrows the same exception unchanged.
				try {
					// lock to true
					se.doLock(true);
					// return to source
					se.doReturnToSource();
				} catch (Exception ee) {
					throw ee;
				}
			} else {
				// the action string is invalid
                throw new VWRESTException(VWRESTExceptionType.ST_STEPELEMENT, VWRESTExceptionType.ERR_INVALID_PARAMS_INVALID_ACTION);
			}

			// get the etag again
			eTag = getETag(se);

			// The ETag is read again after the action, so the header carries the post-action value
			// for the client's next If-Match.
			if (responseContent && returnContent) {
				JSONArtifact result = peUtils.VWStepElement2JSON(se, false,
						peResReq);
				response = new JSONPEResourceResponse(result);
			} else {
				response = new JSONPEResourceResponse();
			}

			response.putHeader("ETag", eTag, false);
			logger.exiting(m_className, m_method);
			return response;
		} else {
            throw new VWRESTException(VWRESTExceptionType.ST_STEPELEMENT, VWRESTExceptionType.ERR_OBJECT_NOT_FOUND_WORKITEM_NOT_FOUND_MSG, wobNum);
        }
	}
	/**
	 * This checks to see if the input etag matches the actual etag from the
	 * VWStepElement properties.
	 * 
	 * @param ifMatch
	 * @param eTag
	 * @throws HTTPException
	 */
	private void checkETag(List<String> ifMatch, String eTag)
			throws HTTPException {

		// look at the etag number passed in and see if it matches the real one
		if (!(ifMatch != null && ifMatch.contains(eTag))) {
			// insert the expected etag into the message
            VWString msg = new VWString("filenet.pe.rest.handlers.StepElement.ETagDoesNotMatch", "If-Match header value is missing or does not match the ETag of the step element." + "Expected eTag = " + eTag);
			// 409 is used both for a missing If-Match and for a mismatch. The message includes the
			// expected ETag.
			throw new HTTPException(HttpServletResponse.SC_CONFLICT, msg.toString());
		}

	}

	/**
	 * This method computes the etag from the properties of a VWStepElement.
	 * 
	 * @param se
	 * @return
	 * @throws VWException
	 */
	private String getETag(VWStepElement se) throws VWException {
		Double eTagValue;
		// reading the eTag value
		eTagValue = (Double) se.getProperty("F_UTAGID");
		if (eTagValue != null)
			return eTagValue.toString();
		else
			return "";
	}
	
	/**
	 * Updates the step element based on the properties in the request body JSON
	 * 
	 * @param peResReq
	 * @param se
	 * @param expectContent
	 * @throws Exception
	 */
	private void updateStepElement(PEResourceRequest peResReq, VWStepElement se, boolean expectContent)
			throws Exception {
		final String method = "updateStepElement";

        Object requestBody = peResReq.getRequestBody();
        // the request body must be a json object
        if (!(requestBody instanceof JSONObject)) {
        	// A missing or non-object body is an error only when content is expected (save). Other
        	// actions skip the update quietly.
        	if ( expectContent ) {
                logger.severe(m_className, method, "DID NOT GET A JSON Object");
        		throw new VWRESTException(VWRESTExceptionType.ST_STEPELEMENT, VWRESTExceptionType.ERR_INVALID_PARAMS_NO_JSON_OBJECT);
        	} else
        		return;
        }
        
        JSONObject reqJSONObj = (JSONObject) requestBody;

        // first get the system properties object
        JSONObject systemProperties = (JSONObject) JSONUtils.get(reqJSONObj, RESTConstants.JSON_SYSTEMPROPERTIES);

        // Selected response and comment are set only when present, so omitting them leaves the
        // current values.
        String selectedResponse = (String) JSONUtils.get(systemProperties, RESTConstants.JSON_SELECTEDRESPONSE);
        if (selectedResponse != null)
            se.setSelectedResponse(selectedResponse);

        String comment = (String) JSONUtils.get(systemProperties, RESTConstants.JSON_COMMENT);
        if (comment != null)
            se.setComment(comment);
        
        ArrayList<String> aFieldNames = new ArrayList<String>();

        ArrayList<Object> aFieldValues = new ArrayList<Object>();
        // Fills two parallel lists. The name and value at the same index belong together.
        peUtils.GetModifiedFieldsFromRequestJSON(reqJSONObj, aFieldNames, aFieldValues);
        
        for ( int i =0; i < aFieldNames.size(); i++) {
        	String name = aFieldNames.get(i);
        	Object value = aFieldValues.get(i);
        	// Each modified field is written with false as the third argument.
        	se.setParameterValue(name, value, false);
        }

	}

	/**
	 * This function is called to define and execute the query. The queueName
	 * and wobNum values are passed in. These can be from the path or from the
	 * query parameters.
	 * 
	 * @param session
	 * @param queueName
	 * @param wobNum
	 * @return
	 * @throws VWException
	 */
	protected static VWStepElement fetchStepElement(
            VWSession session, String queueName, String wobNum)
			throws VWException {

		VWQueue q = null;
		VWQueueQuery qq = null;
		VWStepElement retStepElement = null;

        try {
		    q = session.getQueue(queueName);

		    // The minimum and maximum share one array, so the query matches only the exact work
		    // object number.
		    Object[] minVal = { wobNum };
		    Object[] maxVal = minVal;

		    // Flags, index name and fetch type are passed to createQuery as given.
		    int queryFlags = 99;

		    qq = q.createQuery("F_WobNum", minVal, maxVal, queryFlags, null,
					null, 5);

            // Only the first match is used. Later matches are ignored.
            if (qq.hasNext())
                retStepElement = (VWStepElement) qq.next();
        }
        catch (VWException e) {
            // A not-found error here means the queue or item is invalid for this session. It is
            // reported with both names. Any other VWException propagates unchanged.
            if (e instanceof VWObjectNotFoundException) {
    	        throw new VWRESTException(VWRESTExceptionType.ST_STEPELEMENT, VWRESTExceptionType.ERR_OBJECT_NOT_FOUND_NOT_VALID_QUEUE, e, new Object[] {queueName, wobNum});
            }
            throw e;
        }
	
		return retStepElement;
	}
}
