/*
 * Serves a GET listing the roles of an application space as a JSON object keyed by authored name,
 * with custom attributes and members added on request. Three boolean request parameters choose
 * both the session fetch call and a bit mask, nPropertyFlags. onGet passes that mask to
 * createOnGetJSONResponse, where the same bits decide which extra fields each item gets. The ETag
 * joins each role's Role.getETag value, and onGet reads it back from the header to return 304 when
 * If-None-Match contains it.
 */
package filenet.pe.rest.handlers;

import filenet.pe.rest.IPEResourceHandler;
import filenet.pe.rest.IPEResourceResponse;
import filenet.pe.rest.JSONPEResourceResponse;
import filenet.pe.rest.PEResourceRequest;
import filenet.pe.rest.RESTConstants;
import filenet.pe.rest.VWRESTException;
import filenet.pe.rest.VWRESTExceptionType;
import filenet.vw.api.VWException;
import filenet.vw.api.VWRole;
import filenet.vw.api.VWServerException;
import filenet.vw.api.VWSession;
import filenet.vw.base.VWObjectNotFoundException;
import filenet.vw.base.VWString;
import filenet.vw.base.logging.Logger;

import java.util.HashMap;
import java.util.List;

import org.apache.commons.json.JSONArray;
import org.apache.commons.json.JSONObject;

public class Roles extends BaseHandler implements IPEResourceHandler {

	protected static final Logger logger = Logger.getLogger(RESTConstants.LOGGER_REST_HANDLER);
	protected static final String m_className = "Roles";

	protected static final VWString NOT_FOUND  = new VWString("filenet.pe.rest.handlers.roles.NotFound", "Application Space {0} is not found.");

	public IPEResourceResponse onGet(PEResourceRequest peResReq, VWSession session) throws Exception {
		String appSpaceName = peResReq.getPathHelper().getParameter(RESTConstants.PATHINFO_APPLICATIONSPACE);
		String m_method = "onGet:" + appSpaceName + ":" + peResReq.getRequestId();

		logger.entering(m_className, m_method);
		try {
			HashMap<String, List<String>> params = peResReq.getRequestParams();
			List<String>ifNoneMatch = peUtils.getParam(params, "If-None-Match");
			// Parameter: includeAllReadable
			boolean fetchReadableRoles = Boolean.parseBoolean(peResReq.getRequestParamOne(RESTConstants.PARAM_INCLUDE_ALL_READABLE, "false"));
			// Parameter: includeCustomAttributes
			boolean customAttributes = Boolean.parseBoolean(peResReq.getRequestParamOne(RESTConstants.PARAM_CUSTOMATTRIBUTES, "false"));
			// Parameter: includeMembers
			boolean includeMembers = Boolean.parseBoolean(peResReq.getRequestParamOne(RESTConstants.PARAM_INCLUDE_MEMBERS, "false"));

			// Bit 1 marks custom attributes and bit 4 marks members. With both requested the mask
			// is 1|4 = 5, and with only members it is 4.
			int nPropertyFlags =  (customAttributes ? 1 : 0) 
			| (includeMembers ? 4 : 0);

			VWRole[] roles = null;
			// includeAllReadable takes precedence over the other two parameters. Its fetch still
			// receives the mask so that extras can be included.
			if (fetchReadableRoles) {
				roles = session.fetchRoles(appSpaceName, nPropertyFlags, 0);
			} else if (!customAttributes && !includeMembers) {
				roles = session.fetchMyRoles(appSpaceName);
			} else {
				// This remaining case means at least one extra was requested without
				// includeAllReadable.
				roles = session.fetchRoles(appSpaceName, nPropertyFlags, 4);
			}

			JSONPEResourceResponse response = createOnGetJSONResponse(session, peResReq, appSpaceName, roles, nPropertyFlags);
			// The header is always present, because createOnGetJSONResponse sets it even for zero
			// roles.
			String reponseETag = response.getHeader("ETag").get(0);
			// Return 304 (Not Modified) when the client's eTag matches
			if (ifNoneMatch != null && ifNoneMatch.contains(reponseETag)) {
				return createNotModifiedResponse();
			}
			return response;
		} catch (VWException e) {
			if (e instanceof VWServerException) {
				// This maps to the same error as in RoleNames, but without attaching the cause.
				if (((VWServerException)e).getTuple().longValue() == -714276588L) {
					throw new VWRESTException(VWRESTExceptionType.ST_ROLES, VWRESTExceptionType.ERR_OBJECT_NOT_FOUND_APPSPACE_NOT_FOUND, appSpaceName);
				}					
			}
			if(e instanceof VWObjectNotFoundException)  {
				throw new VWRESTException(VWRESTExceptionType.ST_ROLES, VWRESTExceptionType.ERR_OBJECT_NOT_FOUND_APPSPACE_NOT_FOUND, appSpaceName);
			} 
			throw e;
		}  finally {
			logger.exiting(m_className, m_method);
		}
	}

	private JSONPEResourceResponse createOnGetJSONResponse(VWSession session, PEResourceRequest peResReq, String appSpaceName, VWRole[] roles, int nPropertyFlags) throws Exception {
		// A null array is treated as empty, giving the body {} and the ETag "".
		int count = roles == null ? 0 : roles.length;
		JSONObject result = new JSONObject();
		StringBuffer eTagBuffer = new StringBuffer();
		for (int i = 0; i < count; i++) {
			// Per-role ETags are joined in the order the server returns them, each followed by
			// ":". They are not sorted, so a reordered result changes the ETag.
			eTagBuffer.append(Role.getETag(roles[i]));
			eTagBuffer.append(":");
			// The reference URI base embeds the encoded application space name, for example
			// "appspaces/<encoded>/roles/".
			JSONObject item = peUtils.VWRoleRef2JSON(roles[i], "appspaces/" + peUtils.encode(appSpaceName) + "/roles/", peResReq, "URI");
			// These bit tests mirror the mask built in onGet, so a mask of 5 adds both
			// customAttributes and members.
			if ((nPropertyFlags & 1) != 0) {
				JSONObject attrs = convertToJSONArray(roles[i].getAttributeInfo());
				item.put("customAttributes", attrs);
			}
			if ((nPropertyFlags & 4) != 0) {
				JSONArray members = peUtils.VWParticipants2JSON(session, roles[i].getParticipants());
				item.put("members", members);
			}
			result.put(roles[i].getAuthoredName(), item);
		}
		JSONPEResourceResponse response = new JSONPEResourceResponse(result);
		response.putHeader("ETag", eTagBuffer.toString(), false);
		return response;
	}
}
