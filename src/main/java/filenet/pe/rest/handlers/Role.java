/*
 * Answers a GET for one role in an application space and supports conditional requests through an
 * ETag. onGet fetches the role for the session, builds a tag from the role's id and revision, and
 * returns a not-modified response when the If-None-Match values contain that tag. Otherwise
 * createOnGetJSONResponse builds the body and the tag is added as a header. The body holds the
 * role's properties, a link to its attributes, optional custom attributes, and its work baskets
 * twice: once keyed by authored name and once as an ordered array. Two specific server error
 * tuples and a missing object are reported as role not found.
 */
package filenet.pe.rest.handlers;

import filenet.pe.rest.IPEResourceHandler;
import filenet.pe.rest.IPEResourceResponse;
import filenet.pe.rest.JSONPEResourceResponse;
import filenet.pe.rest.JSONUtils;
import filenet.pe.rest.PEResourceRequest;
import filenet.pe.rest.RESTConstants;
import filenet.pe.rest.VWRESTException;
import filenet.pe.rest.VWRESTExceptionType;
import filenet.vw.api.VWException;
import filenet.vw.api.VWRole;
import filenet.vw.api.VWServerException;
import filenet.vw.api.VWSession;
import filenet.vw.api.VWWorkBasket;
import filenet.vw.base.VWObjectNotFoundException;
import filenet.vw.base.VWString;
import filenet.vw.base.logging.Logger;

import java.util.HashMap;
import java.util.List;

import org.apache.commons.json.JSONArray;
import org.apache.commons.json.JSONObject;

/**
 * Class for handling requests for a single Role
 */

public class Role extends BaseHandler implements IPEResourceHandler {

	protected static final Logger logger = Logger.getLogger(RESTConstants.LOGGER_REST_HANDLER);
	protected static final String m_className = "Role";
	protected static final VWString NOT_FOUND = new VWString("filenet.pe.rest.handlers.role.NotFound", "Either Application Space {0} or Role {1} is not found.");
	
	
	public IPEResourceResponse onGet(PEResourceRequest peResReq, VWSession session) throws Exception
	{
	    
	    String appSpaceName = peResReq.getPathHelper().getParameter(RESTConstants.PATHINFO_APPLICATIONSPACE); 
	    String roleName = peResReq.getPathHelper().getParameter(RESTConstants.PATHINFO_ROLENAME); 
	   
	  	
	    String m_method = "onGet:" + appSpaceName + ":" + roleName + ":" + peResReq.getRequestId(); 
	    logger.entering(m_className, m_method);
	    
	    try
	    {

	    	HashMap<String, List<String>> params = peResReq.getRequestParams();
		
	    	
	    	// The header is read from the request parameter map; null means none was sent. The
	    	// list may hold several tags, and a match with any one of them is enough.
	    	List<String> ifNoneMatch = peUtils.getParam(params, "If-None-Match"); 
	
	    	VWRole role = session.fetchMyRole(roleName, appSpaceName);

	    	// For example, role id 7 at revision 3 gives "7:3", so a new revision produces a tag
	    	// that no longer matches a client's cached one.
	    	String eTag = getETag(role);
	    	if (ifNoneMatch != null && ifNoneMatch.contains(eTag)) {
	    		// if no changes are requested return a 304 - not modified response
	    		return createNotModifiedResponse();
	    	}
	    	
	    	JSONPEResourceResponse response = createOnGetJSONResponse(peResReq, appSpaceName, role);  
	    	
	    	// Only full responses get the header, because the not-modified path returns before
	    	// this line.
	    	response.putHeader("ETag", eTag, false);
	    	return response;
		}
		catch (VWException e) 
		{
			// these server errors and a missing object are reported as role not found
			if ((e instanceof VWServerException && (((VWServerException) e).getTuple().longValue() == -714276588L || ((VWServerException) e).getTuple().longValue() == -714276587L)) || e instanceof VWObjectNotFoundException)
			{
				throw new VWRESTException(VWRESTExceptionType.ST_ROLE,VWRESTExceptionType.ERR_OBJECT_NOT_FOUND_ROLE_NOT_FOUND, e, new Object[] { appSpaceName, roleName }); 
			}
			else 
				throw e;
		}
	    finally
	    {
			logger.exiting(m_className, m_method); 
		}
	    
	}

	protected static String getETag(VWRole role) {
		return Integer.toString(role.getId()) + ":" + Integer.toString(role.getRevision());
	}

	/**
	 * Create the JSON response for the GET
	 * @param peResReq
	 * @param appSpaceName
	 * @param role
	 * @throws Exception
	 */
	private JSONPEResourceResponse createOnGetJSONResponse(PEResourceRequest peResReq, String appSpaceName, VWRole role) throws Exception
	{
		String path = null;
		// Anything other than "true", ignoring case, turns custom attributes off, since
		// Boolean.parseBoolean returns false for null and for other text.
		boolean customAttributes = Boolean.parseBoolean(peResReq.getRequestParamOne(RESTConstants.PARAM_CUSTOMATTRIBUTES, "false"));
		
		JSONObject result = new JSONObject();
		
		result.put("name", role.getName());
		result.put("authoredName", role.getAuthoredName());
		result.put("description", role.getDescription());
		result.put("homePage", role.getHomePageURL());
		
		// Build the URL to redirect to  
		path  = "appspaces" + "/" + peUtils.encode(appSpaceName)+ "/" +
					"roles" + "/" + peUtils.encode(role.getAuthoredName())+ "/" +
						"attributes";
		// The link path uses the authored name, while "name" above holds getName; each path
		// segment is encoded with peUtils.encode.
		result.put("attributes", buildURI(peResReq,path)); 
				
		if (customAttributes) {
			JSONObject attrs = convertToJSONArray(role.getAttributeInfo()); 
			result.put("customAttributes", attrs);
			
		}

		// When wbs is null, the response still has an empty "workbaskets" object and an empty
		// array rather than missing keys.
		VWRole.WorkBasketReference wbs[] = role.getWorkBasketReferences();
		JSONObject jsonWBS = new JSONObject();
		JSONArray arrayWBS = new JSONArray();
		if (wbs != null) {
			for (int i = 0; i < wbs.length; i++)
			{
				// Each basket gets two objects: item goes into the map keyed by authored name, and
				// orderedItem keeps the references' order in the array. With custom attributes on,
				// both hold the same attrs object.
				JSONObject orderedItem = new JSONObject();
				JSONObject item = new JSONObject();
				
				String queueName = wbs[i].getQueueName();
				
				// the work basket's display name is used instead of the authored name
				String workBasketName = wbs[i].getWorkBasketName();
				
				orderedItem.put("name", workBasketName);
				item.put("name", workBasketName);
				path  = "queues" + "/" + peUtils.encode(queueName) + "/" +
				"workbaskets" + "/" + peUtils.encode(wbs[i].getWorkBasketAuthoredName())  ;
				
				item.put("URI", buildURI(peResReq,path)); 
				orderedItem.put("URI", buildURI(peResReq,path)); 
				if (customAttributes) {
					// With custom attributes on, this fetches each basket by its authored name,
					// which means one server call per basket.
					VWWorkBasket wb = role.fetchWorkBasket(queueName, wbs[i].getWorkBasketAuthoredName());
					JSONObject attrs = convertToJSONArray(wb.getAttributeInfo());  
		 			item.put("customAttributes", attrs);
		 			orderedItem.put("customAttributes",attrs);	
				}
				
				// The key is the authored name even though "name" holds the display name; a
				// repeated authored name would replace the earlier entry in the map but not in the
				// array.
				jsonWBS.put(wbs[i].getWorkBasketAuthoredName(), item);
				JSONUtils.addNonNullToJSONArray(arrayWBS,orderedItem);
			} 
		}
		result.put("workbaskets", jsonWBS); 
		result.put("orderedWorkbaskets", arrayWBS);
		return new JSONPEResourceResponse(result);
	}
	

}
