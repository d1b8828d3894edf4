/*
 * Returns the session's current user as JSON with name, id, email and displayName. onGet fetches
 * the user info inside a try/finally that logs entry and exit, and createOnGetJSONResponse maps
 * the fields. Other HTTP methods are inherited from BaseHandler, which rejects them.
 */
package filenet.pe.rest.handlers;

import filenet.pe.rest.IPEResourceHandler;
import filenet.pe.rest.IPEResourceResponse;
import filenet.pe.rest.JSONPEResourceResponse;
import filenet.pe.rest.PEResourceRequest;
import filenet.pe.rest.RESTConstants;
import filenet.vw.api.VWParticipant;
import filenet.vw.api.VWSession;
import filenet.vw.api.VWUserInfo;
import filenet.vw.base.logging.Logger;

import org.apache.commons.json.JSONObject;

public class CurrentUser extends BaseHandler implements IPEResourceHandler {

	protected final static Logger logger = Logger.getLogger( RESTConstants.LOGGER_REST_HANDLER );
	
	protected final static String m_className = "CurrentUser";
	


	@Override
	public IPEResourceResponse onGet(final PEResourceRequest peResReq,	VWSession session) throws Exception {
		final String m_method = "onGet:" + peResReq.getRequestId();
		logger.entering(m_className, m_method);
		try {
			final VWUserInfo vwUI = session.fetchCurrentUserInfo();
			

			return createOnGetJSONResponse(peResReq, vwUI);
			
		}
		finally {
			logger.exiting(m_className, m_method);
		}

	}

	private JSONPEResourceResponse createOnGetJSONResponse(
			final PEResourceRequest peResReq, final VWUserInfo vwUI)
			throws Exception {
		final JSONObject jsO = new JSONObject();
		
		// Name, id and display name come from the participant returned by getNamePx, while the
		// email comes from the user info itself.
		VWParticipant vwP = vwUI.getNamePx();
		final String name = vwP.getParticipantName();
		jsO.put("name", name );
		jsO.put("id", vwP.getUserId() );
		jsO.put("email", vwUI.getEMailAddress() );
		jsO.put("displayName", vwP.getDisplayName() );
		
		return new JSONPEResourceResponse(jsO);
	}
	
	




}
