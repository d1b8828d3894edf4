/*
 * Lists the application space names visible to the session as one JSON object for GET. onGet
 * fetches the names and createOnGetJSONResponse sorts them and builds one entry per name. Each
 * entry holds the name and a link to that space's role names resource, built through buildURI.
 * DELETE, POST and PUT, like the convertToJSONArray and createNotModifiedResponse overrides,
 * simply call the BaseHandler versions, which reject those methods with NotAllowedException.
 */
package filenet.pe.rest.handlers;

import filenet.pe.rest.IPEResourceHandler;
import filenet.pe.rest.IPEResourceResponse;
import filenet.pe.rest.JSONPEResourceResponse;
import filenet.pe.rest.PEResourceRequest;
import filenet.pe.rest.RESTConstants;
import filenet.vw.api.VWAttributeInfo;
import filenet.vw.api.VWException;
import filenet.vw.api.VWSession;
import filenet.vw.base.logging.Logger;

import java.util.Arrays;

import org.apache.commons.json.JSONException;
import org.apache.commons.json.JSONObject;

public class AppSpaces extends BaseHandler implements IPEResourceHandler 
{
	protected final static Logger logger = Logger.getLogger( RESTConstants.LOGGER_REST_HANDLER );
	
	protected final static String m_className = "AppSpaces";
	
	/*
	 * (non-Javadoc)
	 * @see filenet.pe.rest.handlers.BaseHandler#convertToJSONArray(filenet.vw.api.VWAttributeInfo)
	 */
	@Override
	protected JSONObject convertToJSONArray(VWAttributeInfo vwAI)
		throws VWException, JSONException 
	{
		return super.convertToJSONArray(vwAI);
	}

	/*
	 * (non-Javadoc)
	 * @see filenet.pe.rest.handlers.BaseHandler#createNotModifiedResponse()
	 */
	@Override
	protected JSONPEResourceResponse createNotModifiedResponse()
	{
		return super.createNotModifiedResponse();
	}


	/*
	 * (non-Javadoc)
	 * @see filenet.pe.rest.handlers.BaseHandler#onDelete(filenet.pe.rest.PEResourceRequest, filenet.vw.api.VWSession)
	 */
	@Override
	public IPEResourceResponse onDelete(PEResourceRequest peResReq,	VWSession session) throws Exception
	{
		// BaseHandler throws NotAllowedException naming DELETE and the allowed methods; onPost and
		// onPut below behave the same way for their verbs.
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
		
		// The server's name array is passed through as is; a null result yields an empty JSON
		// object.
		String[] sa = session.fetchAppSpaceNames(true);
		
		return createOnGetJSONResponse(peResReq, sa);
	}

	/*
	 * (non-Javadoc)
	 * @see filenet.pe.rest.handlers.BaseHandler#onPost(filenet.pe.rest.PEResourceRequest, filenet.vw.api.VWSession)
	 */
	@Override
	public IPEResourceResponse onPost(PEResourceRequest peResReq, VWSession session)
		throws Exception 
	{
		return super.onPost(peResReq, session);
	}

	/*
	 * (non-Javadoc)
	 * @see filenet.pe.rest.handlers.BaseHandler#onPut(filenet.pe.rest.PEResourceRequest, filenet.vw.api.VWSession)
	 */
	@Override
	public IPEResourceResponse onPut(PEResourceRequest peResReq, VWSession session)
		throws Exception 
	{
		return super.onPut(peResReq, session);
	}

	private JSONPEResourceResponse createOnGetJSONResponse(
		final PEResourceRequest peResReq,
		final String[] appSpaces) throws Exception {

		final JSONObject jsO = new JSONObject();
		
		if (appSpaces != null)
		{
			// Sorting changes the caller's array in place, in natural String order, before the
			// entries are built.
			Arrays.sort(appSpaces);
			for (int i = 0; i < appSpaces.length; i++) 
			{
				JSONObject jsO2 = new JSONObject();
				jsO2.put("name", appSpaces[i]);
				// The name is encoded through peUtils.encode so it can sit as a single path
				// segment between "appspacenames/" and "/rolenames".
				String key = "appspacenames/" + peUtils.encode(appSpaces[i]) + "/rolenames";
				jsO2.put("rolenames", buildURI(peResReq,key) );
				// Entries are keyed by the raw name, while only the link uses the encoded form.
				jsO.put(appSpaces[i], jsO2);
			}
			
		}
		return new JSONPEResourceResponse(jsO);
	}

}
