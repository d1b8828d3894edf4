/*
 * Serves a GET listing the application spaces in the system configuration as a JSON array under
 * processAppsList, with one object per space. Each object carries its authored name, id, short
 * name and description, while defaultVersion is always an empty string and installedSnapShots
 * always an empty array. onGet logs any exception as an error before rethrowing it.
 */
package filenet.pe.rest.handlers;

import filenet.pe.rest.IPEResourceHandler;
import filenet.pe.rest.IPEResourceResponse;
import filenet.pe.rest.JSONPEResourceResponse;
import filenet.pe.rest.PEResourceRequest;
import filenet.pe.rest.RESTConstants;
import filenet.vw.api.VWApplicationSpaceDefinition;
import filenet.vw.api.VWSession;
import filenet.vw.base.logging.Logger;

import org.apache.commons.json.JSONArray;
import org.apache.commons.json.JSONObject;

public class Solutions extends BaseHandler implements IPEResourceHandler {

	protected static final Logger logger = Logger.getLogger(RESTConstants.LOGGER_REST_HANDLER);
	protected static final String m_className = "Solutions";

	public IPEResourceResponse onGet(PEResourceRequest peResReq, VWSession session) throws Exception {
		String m_method = "onGet:" + peResReq.getRequestId();

		logger.entering(m_className, m_method);
		try {
			VWApplicationSpaceDefinition[] appSpaces = session.fetchSystemConfiguration().getApplicationSpaceDefinitions();
			return createOnGetJSONResponse(peResReq, appSpaces, session);
		} catch(Exception e) {
			logger.error(m_className, m_method, e);
			throw e;
		} finally {
			logger.exiting(m_className, m_method);
		}
	}

	private JSONPEResourceResponse createOnGetJSONResponse(PEResourceRequest peResReq, VWApplicationSpaceDefinition[] appSpaces, VWSession session) throws Exception {
		JSONArray result = new JSONArray();
		// The null check sits in the loop condition, so a null definitions array produces an empty
		// list instead of failing.
		for (int i = 0; (appSpaces != null) && i < appSpaces.length; i++) {
			JSONObject obj = new JSONObject();
			obj.put("name", appSpaces[i].getAuthoredName());
			obj.put("ID", appSpaces[i].getObjId());
			obj.put("shortName", appSpaces[i].getName());
			obj.put("defaultVersion", "");
			obj.put("description", appSpaces[i].getDescription());
			JSONArray snapShot = new JSONArray();
			obj.put("installedSnapShots", snapShot);
			result.add(obj);
		}
		// Wrapping the array gives a body of the form {"processAppsList":[...]}.
		JSONObject processApps = new JSONObject();
		processApps.put("processAppsList",  result);
		return new JSONPEResourceResponse(processApps);
	}	
}
