/*
 * Serves a GET for the custom attribute info of one role in an application space, returned as JSON
 * with an ETag header. onGet reads the application space and role names from the path, chooses how
 * to fetch the role from the path text, derives the ETag from the role through Role.getETag, and
 * returns 304 when the client's If-None-Match list holds that tag. Workflow API failures are
 * turned into REST exceptions, and the finally block logs the exit on every path.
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
import filenet.vw.api.VWException;
import filenet.vw.api.VWRole;
import filenet.vw.api.VWServerException;
import filenet.vw.api.VWSession;
import filenet.vw.base.VWObjectNotFoundException;
import filenet.vw.base.VWString;
import filenet.vw.base.logging.Logger;

import java.util.HashMap;
import java.util.List;

import org.apache.commons.json.JSONException;
import org.apache.commons.json.JSONObject;

public class RoleAttributes extends BaseHandler implements IPEResourceHandler {

	protected static final Logger logger = Logger.getLogger(RESTConstants.LOGGER_REST_HANDLER);
	protected static final String m_className = "RoleAttributes";

	protected static final VWString NOT_FOUND = new VWString("filenet.pe.rest.handlers.roleattributes.NotFound", "Either Application Space {0} or Role {1} is not found."); 

	public IPEResourceResponse onGet(PEResourceRequest peResReq, VWSession session) throws Exception {
		String appSpaceName = peResReq.getPathHelper().getParameter(RESTConstants.PATHINFO_APPLICATIONSPACE);
		String roleName = peResReq.getPathHelper().getParameter(RESTConstants.PATHINFO_ROLENAME);
		// The names and the request id go into the method tag passed to both entering and exiting,
		// so the two log entries of one request share one key.
		String m_method = "onGet:" + appSpaceName + ":" + roleName + ":" + peResReq.getRequestId();

		logger.entering(m_className, m_method);
		try {
			HashMap<String, List<String>> params = peResReq.getRequestParams();
			// This is null when the client sent no If-None-Match, which the 304 check below guards
			// against.
			List<String> ifNoneMatch = peUtils.getParam(params, "If-None-Match");
			// fetch attributeInfo for the given role
			VWRole role = null;
			String pathInfo = peResReq.getPathHelper().getPathInfo();
			// Any path without the substring "writableappspaces" takes the fetchMyRole branch,
			// while a path such as ".../writableappspaces/X/roles/Y" looks the role up through the
			// application space.
			if (pathInfo.indexOf("writableappspaces") < 0) {
				role = session.fetchMyRole(roleName, appSpaceName);
			} else {
				// writable application spaces: look the role up through the application space
				VWApplicationSpace appSpace = null;
				appSpace = session.fetchApplicationSpace(appSpaceName, 1);
				if (appSpace != null) {
					role = appSpace.getRole(roleName);
				}
			}
			// The ETag is computed before the body, so a client whose tag matches gets 304 without
			// the attributes being converted.
			String eTag = Role.getETag(role);
			// Return 304 (Not Modified) when the client's eTag matches
			if (ifNoneMatch != null && ifNoneMatch.contains(eTag)) {
				return createNotModifiedResponse();
			}
			JSONPEResourceResponse response = createOnGetJSONResponse(peResReq, role);
			// The header is set only on a full response, after the 304 check has passed.
			response.putHeader("ETag", eTag, false);
			return response;
		} catch (VWException e) {
			// An object-not-found error becomes a role-not-found REST error that carries both
			// names.
			if (e instanceof VWObjectNotFoundException) {
				throw new VWRESTException(VWRESTExceptionType.ST_ROLE_ATTRIBUTES, VWRESTExceptionType.ERR_OBJECT_NOT_FOUND_ROLE_NOT_FOUND, appSpaceName, roleName);
			}
			if (e instanceof VWServerException) {
				// Only a server exception with exactly this tuple value becomes a no-permission
				// error, and any other VWException is rethrown unchanged below.
				if (((VWServerException)e).getTuple().longValue() == -714276796L) {
					throw new VWRESTException(VWRESTExceptionType.ST_ROLE_ATTRIBUTES, VWRESTExceptionType.ERR_NO_PERMISSION_500, appSpaceName);
				}
			}
			throw e;
		}  finally {
			logger.exiting(m_className, m_method);
		}
	}

	private JSONPEResourceResponse createOnGetJSONResponse(PEResourceRequest peResReq, VWRole role) throws VWException, JSONException {
		// The inherited BaseHandler helper returns a JSONObject despite its name, and that object
		// is the whole response body.
		JSONObject result = convertToJSONArray(role.getAttributeInfo());
		return new JSONPEResourceResponse(result);
	}

}
