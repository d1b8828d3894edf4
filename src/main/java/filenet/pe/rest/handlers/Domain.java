/*
 * Answers a GET for one security domain named in the request path, returning its name and
 * distinguished name as JSON. onGet fetches every domain from the session and matches the
 * requested name against each domain's string form. createOnGetJSONResponse then builds the JSON
 * for the match. Other verbs and the conversion helpers delegate to BaseHandler, whose DELETE,
 * POST and PUT throw NotAllowedException.
 */
package filenet.pe.rest.handlers;

import filenet.pe.rest.IPEResourceHandler;
import filenet.pe.rest.IPEResourceResponse;
import filenet.pe.rest.JSONPEResourceResponse;
import filenet.pe.rest.PEResourceRequest;
import filenet.pe.rest.RESTConstants;
import filenet.vw.api.VWAttributeInfo;
import filenet.vw.api.VWException;
import filenet.vw.api.VWSecurityDomain;
import filenet.vw.api.VWSession;
import filenet.vw.base.logging.Logger;

import org.apache.commons.json.JSONException;
import org.apache.commons.json.JSONObject;

public class Domain extends BaseHandler implements IPEResourceHandler {

	protected final static Logger logger = Logger.getLogger( RESTConstants.LOGGER_REST_HANDLER );
	
	protected final static String m_className = "Domain";

	/*
	 * (non-Javadoc)
	 * @see filenet.pe.rest.handlers.BaseHandler#convertToJSONArray(filenet.vw.api.VWAttributeInfo)
	 */
	@Override
	protected JSONObject convertToJSONArray(VWAttributeInfo vwAI) throws VWException,
			JSONException {
		return super.convertToJSONArray(vwAI);
	}

	/*
	 * (non-Javadoc)
	 * @see filenet.pe.rest.handlers.BaseHandler#createNotModifiedResponse()
	 */
	@Override
	protected JSONPEResourceResponse createNotModifiedResponse() {
		return super.createNotModifiedResponse();
	}


	/*
	 * (non-Javadoc)
	 * @see filenet.pe.rest.handlers.BaseHandler#onDelete(filenet.pe.rest.PEResourceRequest, filenet.vw.api.VWSession)
	 */
	@Override
	public IPEResourceResponse onDelete(PEResourceRequest peResReq,
			VWSession session) throws Exception
	{
		return super.onDelete(peResReq, session);
	}

	/*
	 * (non-Javadoc)
	 * @see filenet.pe.rest.handlers.BaseHandler#onGet(filenet.pe.rest.PEResourceRequest, filenet.vw.api.VWSession)
	 */
	@Override
	public IPEResourceResponse onGet(final PEResourceRequest peResReq,	VWSession session) throws Exception {
		final String m_method = "onGet:" + peResReq.getRequestId();
		logger.entering(m_className, m_method);
		try {
			

			final String domainName = peResReq.getPathHelper().getParameter(RESTConstants.PATHINFO_DOMAINNAME);
			
			final VWSecurityDomain[] vwSDs = session.fetchSecurityDomains();
			
			VWSecurityDomain vwSD = null;
			
			JSONPEResourceResponse res = null;
			// The loop has no break: if several domains share the requested string form, the last
			// one builds the response.
			for (int i = 0; i < vwSDs.length; i++) 
			{
				vwSD = vwSDs[i];
				// compareTo returning 0 means an exact, case-sensitive match on toString.
				if (vwSD.toString().compareTo(domainName) == 0)
				{
					res = createOnGetJSONResponse(peResReq, vwSD);
				}
				
			}
			
			
			// res is still null when no domain matched, and that null is what this method returns.
			return res;
			
		}
		finally {
			logger.exiting(m_className, m_method);
		}

	}

	private JSONPEResourceResponse createOnGetJSONResponse(
			final PEResourceRequest peResReq, final VWSecurityDomain vwSD)
			throws Exception {
		final JSONObject jsO = new JSONObject();
		
		// "name" is the same toString form used for matching, so a client can send it back as the
		// path parameter; "dn" comes from getDomainName.
		jsO.put("name", vwSD.toString() );
		jsO.put("dn", vwSD.getDomainName() );
		
		return new JSONPEResourceResponse(jsO);
	}

	/*
	 * (non-Javadoc)
	 * @see filenet.pe.rest.handlers.BaseHandler#onPost(filenet.pe.rest.PEResourceRequest, filenet.vw.api.VWSession)
	 */
	@Override
	public IPEResourceResponse onPost(PEResourceRequest peResReq, VWSession session)
			throws Exception {
		return super.onPost(peResReq, session);
	}

	/*
	 * (non-Javadoc)
	 * @see filenet.pe.rest.handlers.BaseHandler#onPut(filenet.pe.rest.PEResourceRequest, filenet.vw.api.VWSession)
	 */
	@Override
	public IPEResourceResponse onPut(PEResourceRequest peResReq, VWSession session)
			throws Exception {
		return super.onPut(peResReq, session);
	}


	




}
