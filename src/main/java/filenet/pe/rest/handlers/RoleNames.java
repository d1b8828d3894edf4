/*
 * Serves a GET listing the role names of an application space as a JSON object keyed by name,
 * where each value holds just that name. onGet fetches the names from the session and builds the
 * body and its ETag together in createOnGetJSONResponse. It then reads the ETag back from the
 * response header to compare with If-None-Match, and returns 304 on a match. The remaining handler
 * methods and the two protected helpers only delegate to BaseHandler.
 */
package filenet.pe.rest.handlers;

import filenet.pe.rest.IPEResourceHandler;
import filenet.pe.rest.IPEResourceResponse;
import filenet.pe.rest.JSONPEResourceResponse;
import filenet.pe.rest.PEResourceRequest;
import filenet.pe.rest.RESTConstants;
import filenet.pe.rest.VWRESTException;
import filenet.pe.rest.VWRESTExceptionType;
import filenet.vw.api.VWAttributeInfo;
import filenet.vw.api.VWException;
import filenet.vw.api.VWServerException;
import filenet.vw.api.VWSession;
import filenet.vw.base.VWObjectNotFoundException;
import filenet.vw.base.logging.Logger;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.json.JSONException;
import org.apache.commons.json.JSONObject;

public class RoleNames extends BaseHandler implements IPEResourceHandler {

	protected static final Logger logger = Logger.getLogger(RESTConstants.LOGGER_REST_HANDLER);
	protected static final String m_className = "RoleNames";

	protected JSONObject convertToJSONArray(VWAttributeInfo attrInfo) throws VWException, JSONException {
		return super.convertToJSONArray(attrInfo);
	}

	protected JSONPEResourceResponse createNotModifiedResponse() {
		return super.createNotModifiedResponse();
	}

	public IPEResourceResponse onDelete(PEResourceRequest peResReq, VWSession session) throws Exception {
		return super.onDelete(peResReq, session);
	}

	public IPEResourceResponse onGet(PEResourceRequest peResReq, VWSession session) throws Exception {
		String appSpaceName = peResReq.getPathHelper().getParameter(RESTConstants.PATHINFO_APPLICATIONSPACE);
		String m_method = "onGet:" + appSpaceName + ":" + peResReq.getRequestId();

		logger.entering(m_className, m_method);
		try {
			HashMap<String, List<String>> params = peResReq.getRequestParams();
			List<String>ifNoneMatch = peUtils.getParam(params, "If-None-Match");
			String[] roleNames = session.fetchRoleNames(appSpaceName, 2);
			JSONPEResourceResponse response = createOnGetJSONResponse(peResReq, roleNames);
			// get(0) relies on createOnGetJSONResponse always putting an ETag header, an empty
			// string when there are no roles. Unlike RoleAttributes, the full body is built before
			// the 304 decision.
			String reponseETag = response.getHeader("ETag").get(0);
			// Return 304 (Not Modified) when the client's eTag matches
			if (ifNoneMatch != null && ifNoneMatch.contains(reponseETag)) {
				return createNotModifiedResponse();
			}
			return response;
		} catch (VWException e) {
			if (e instanceof VWServerException) {
				// A server exception with this exact tuple value and an object-not-found error
				// both become the same app-space-not-found error, with the original exception
				// attached as its cause.
				if (((VWServerException)e).getTuple().longValue() == -714276588L) {
					throw new VWRESTException(VWRESTExceptionType.ST_ROLE_NAMES, VWRESTExceptionType.ERR_OBJECT_NOT_FOUND_APPSPACE_NOT_FOUND, e, new Object[] { appSpaceName });
				}
			}
			if (e instanceof VWObjectNotFoundException) {
				throw new VWRESTException(VWRESTExceptionType.ST_ROLE_NAMES, VWRESTExceptionType.ERR_OBJECT_NOT_FOUND_APPSPACE_NOT_FOUND, e, new Object[] { appSpaceName });
			}
			// Any other VWException propagates unchanged.
			throw e;
		}  finally {
			logger.exiting(m_className, m_method);
		}
	}

	/**
	 * Sorting first makes the ETag independent of the order the server returns names:
	 * {"Manager","Clerk"} yields "Clerk:Manager:". The sort reorders the passed array in place.
	 */
	private JSONPEResourceResponse createOnGetJSONResponse(PEResourceRequest peResReq, String[] roleNames) throws VWException, JSONException {
		JSONObject result = new JSONObject();
		StringBuffer eTagBuffer = new StringBuffer();;
		// A null array gives an empty object and an empty-string ETag.
		if (roleNames != null) {
			int count = roleNames.length;
			Arrays.sort(roleNames);
			for (int i = 0; i < count; i++) {
				eTagBuffer.append(roleNames[i]);
				eTagBuffer.append(":");
				JSONObject item = new JSONObject();
				item.put("name", roleNames[i]);
				// The key and the "name" value are the same string.
				result.put(roleNames[i], item);
			}
		}
		JSONPEResourceResponse response = new JSONPEResourceResponse(result);
		response.putHeader("ETag", eTagBuffer.toString(), false);
		return response;
	}

	public IPEResourceResponse onPost(PEResourceRequest peResReq, VWSession session) throws Exception {
		return super.onPost(peResReq, session);
	}

	public IPEResourceResponse onPut(PEResourceRequest peResReq, VWSession session) throws Exception {
		return super.onPut(peResReq, session);
	}

}
