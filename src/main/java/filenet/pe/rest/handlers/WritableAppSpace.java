/*
 * Handles one application space named in the path. GET fetches the space from the session and
 * returns its name, authored name, description, a roles URI and its attributes as JSON. Fetch
 * failures become REST exceptions: not-found becomes an application-space-not-found error, and
 * every other VWException becomes a no-permission error, both carrying the requested name. The
 * delete, post and put overrides, along with convertToJSONArray and createNotModifiedResponse,
 * only call the BaseHandler versions.
 */
package filenet.pe.rest.handlers;

import filenet.pe.rest.IPEResourceHandler;
import filenet.pe.rest.IPEResourceResponse;
import filenet.pe.rest.JSONPEResourceResponse;
import filenet.pe.rest.PEResourceRequest;
import filenet.pe.rest.RESTConstants;
import filenet.pe.rest.VWRESTException;
import filenet.pe.rest.VWRESTExceptionType;
import filenet.vw.api.VWApplicationSpace;
import filenet.vw.api.VWAttributeInfo;
import filenet.vw.api.VWException;
import filenet.vw.api.VWSession;
import filenet.vw.base.VWObjectNotFoundException;
import filenet.vw.base.VWString;
import filenet.vw.base.logging.Logger;

import org.apache.commons.json.JSONException;
import org.apache.commons.json.JSONObject;

public class WritableAppSpace extends BaseHandler implements IPEResourceHandler {

	protected static final Logger logger   = Logger.getLogger(RESTConstants.LOGGER_REST_HANDLER);
	protected final static String m_className = "WritableAppSpace";
	protected final static VWString NOT_FOUND = new VWString("filenet.pe.rest.handlers.writableappspace.NotFound", 
		                                                                  "Application Space {0} is not found.");

	@Override
	protected JSONObject convertToJSONArray(VWAttributeInfo info) throws VWException, JSONException
	{
		return super.convertToJSONArray(info);
	}

	@Override
	protected JSONPEResourceResponse createNotModifiedResponse()
	{
		return super.createNotModifiedResponse();
	}

	@Override
	public IPEResourceResponse onDelete(PEResourceRequest peResReq, VWSession vwSession) throws Exception
	{
		return super.onDelete(peResReq, vwSession);
	}

	@Override
	public IPEResourceResponse onGet(PEResourceRequest peResReq, VWSession vwSession) throws Exception 
	{
		String appSpaceName = peResReq.getPathHelper().getParameter(RESTConstants.PATHINFO_APPLICATIONSPACE);
		String m_method = "onGet:" + peResReq.getRequestId();
		logger.entering(m_className, m_method);

		VWApplicationSpace appSpace = null;
		try 
		{
			appSpace = vwSession.fetchApplicationSpace(appSpaceName, 0);
		} 
		catch (VWException e) {
			// The exit is logged here because both branches below throw, so the exiting call after
			// the try would not run.
			logger.exiting(m_className, m_method);

			if(e instanceof VWObjectNotFoundException)
				throw new VWRESTException(VWRESTExceptionType.ST_WRITABLE_APPSPACE, VWRESTExceptionType.ERR_OBJECT_NOT_FOUND_APPSPACE_NOT_FOUND, e, new Object[] {appSpaceName});
			else 
				throw new VWRESTException(VWRESTExceptionType.ST_WRITABLE_APPSPACE, VWRESTExceptionType.ERR_NO_PERMISSION, e, new Object[] {appSpaceName});
		}

		// Create response
		JSONPEResourceResponse response = createOnGetJSONResponse(peResReq, appSpace);
		logger.exiting(m_className, m_method);
		return response;
	}

	@Override
	public IPEResourceResponse onPost(PEResourceRequest peResReq, VWSession vwSession) throws Exception
	{
		return super.onPost(peResReq, vwSession);
	}

	@Override
	public IPEResourceResponse onPut(PEResourceRequest peResReq, VWSession vwSession) throws Exception
	{
		return super.onPut(peResReq, vwSession);
	}

	@SuppressWarnings("unchecked")
	private JSONPEResourceResponse createOnGetJSONResponse(PEResourceRequest peResReq, VWApplicationSpace appSpace) throws Exception 
	{
		JSONObject result = new JSONObject();
		// A null space yields an empty JSON object instead of an error.
		if (appSpace != null)
		{
			result.put("name", appSpace.getName());
			result.put("authoredName", appSpace.getAuthoredName());
			result.put("description", appSpace.getDescription());

			// build roles URI
			String rolesUri = "writableappspaces" + "/" + peUtils.encode(appSpace.getName()) + "/roles";
			// The name is encoded before joining, giving a path of "writableappspaces/<encoded
			// name>/roles" that buildURI turns into the full URI.
			result.put("roles", buildURI(peResReq,rolesUri));

			// The attribute info is converted by the inherited convertToJSONArray, which returns a
			// JSONObject here.
			result.put("attributes", convertToJSONArray(appSpace.getAttributeInfo()));
		}
		return new JSONPEResourceResponse(result);
	};
}
