/*
 * Searches groups for a GET request, optionally restricted to one security domain, and returns a
 * "groups" array of name/displayName objects plus an "overLimit" flag. onGet reads the search
 * pattern, search type, sort type, limit and domain name from request parameters. It resolves the
 * domain name to a DN through peUtils.getDomainDn and runs session.findGroupsByDomain.
 * createOnGetJSONResponse then walks the returned list and stops at the limit. Other verbs
 * delegate to BaseHandler, which rejects DELETE, POST and PUT.
 */
package filenet.pe.rest.handlers;

import filenet.pe.rest.IPEResourceHandler;
import filenet.pe.rest.IPEResourceResponse;
import filenet.pe.rest.JSONPEResourceResponse;
import filenet.pe.rest.PEResourceRequest;
import filenet.pe.rest.RESTConstants;
import filenet.vw.api.VWAttributeInfo;
import filenet.vw.api.VWException;
import filenet.vw.api.VWParticipant;
import filenet.vw.api.VWParticipantList;
import filenet.vw.api.VWSession;
import filenet.vw.base.logging.Logger;

import org.apache.commons.json.JSONArray;
import org.apache.commons.json.JSONException;
import org.apache.commons.json.JSONObject;

public class Groups2 extends BaseHandler implements IPEResourceHandler {

	protected final static Logger logger = Logger.getLogger( RESTConstants.LOGGER_REST_HANDLER );
	
	protected final static String m_className = "Groups2";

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
			
			final String searchPattern = peResReq.getRequestParamOne(RESTConstants.PARAM_SEARCHPATTERN, null);			
			
			// Defaults are 1 for search type, 0 for sort type and 99999 for limit; a non-numeric
			// value makes Integer.parseInt throw NumberFormatException, which is not caught here.
			int searchType = Integer.parseInt(peResReq.getRequestParamOne(RESTConstants.PARAM_SEARCHTYPE, "1"));
			int sortType = Integer.parseInt(peResReq.getRequestParamOne(RESTConstants.PARAM_SORTTYPE, "0"));
			
			final int limit = Integer.parseInt(peResReq.getRequestParamOne(RESTConstants.PARAM_LIMIT, "99999"));

			
			final String domainName = peResReq.getRequestParamOne(RESTConstants.PARAM_DOMAIN, null);
			String domainDn = null;
			// A missing or empty domain parameter leaves domainDn null, and that null is passed to
			// the search unchanged.
			if (domainName != null && domainName.length() > 0)
			{
				domainDn = peUtils.getDomainDn(session, domainName);
			}
			
			// The limit is not part of the server call; it is applied only while reading the
			// returned list.
			VWParticipantList participantList = session.findGroupsByDomain(domainDn, searchPattern, searchType, sortType, 0);

			
			return createOnGetJSONResponse(peResReq, session, participantList, limit);
			
		}
		finally {
			logger.exiting(m_className, m_method);
		}

	}

	

	private JSONPEResourceResponse createOnGetJSONResponse(
			final PEResourceRequest peResReq, final VWSession session,
			final VWParticipantList participantList, int limit) throws Exception {
		final JSONObject jsO = new JSONObject();
		final JSONArray jsA = new JSONArray();
		VWParticipant participant;
		boolean overLimit = false;
		for (; participantList.hasNext();)
		{
			// With limit 2 and three groups, the first two pass (2, then 1) and the third sees 0,
			// so overLimit becomes true and exactly two groups are returned. With exactly two
			// groups, hasNext ends the loop first and overLimit stays false. A limit of 0 returns
			// an empty array, with overLimit true if any group exists.
			if (limit-- <= 0) { overLimit = true; break; }
			participant = (VWParticipant)participantList.next();
			JSONObject jsO2 = new JSONObject();
			// The group's "name" is its toString form, listed beside its display name.
			jsO2.put("name", participant.toString());
			jsO2.put("displayName", participant.getDisplayName());
			jsA.add(jsO2);
		}
		
		jsO.put("overLimit", overLimit );
		jsO.put("groups", jsA );
		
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
