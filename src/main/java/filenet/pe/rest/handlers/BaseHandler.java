package filenet.pe.rest.handlers;

import filenet.pe.rest.IPEResourceHandler;
import filenet.pe.rest.IPEResourceResponse;
import filenet.pe.rest.JSONPEResourceResponse;
import filenet.pe.rest.JSONUtils;
import filenet.pe.rest.NotAllowedException;
import filenet.pe.rest.PEResourceRequest;
import filenet.pe.rest.RESTConstants;
import filenet.pe.rest.VWRESTExceptionType;
import filenet.vw.api.VWAttributeInfo;
import filenet.vw.api.VWException;
import filenet.vw.api.VWSession;
import filenet.vw.base.logging.Logger;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.json.JSONException;
import org.apache.commons.json.JSONObject;

/**
 * Default handler: every HTTP method is rejected with NotAllowedException code 24, and subclasses
 * override only the methods they support.
 */
public class BaseHandler implements IPEResourceHandler 
{
	protected final static Logger logger = Logger.getLogger( RESTConstants.LOGGER_REST_HANDLER );
	
	protected final static String m_className = "BaseHandler";
	
	/**
	 * Sent in the not-allowed error as the list of supported methods; subclasses that add methods
	 * must change it.
	 */
	protected String ALLOWED_METHODS = "Get";
	
	/**
	 * <p>Default implementation for responding to the DELETE method
	 * returning the ERR_NOT_ALLOWED_notAllowed error that reports
	 * that the DELETE method is not supported for these resources</p>
	 * 
	 * @see filenet.pe.rest.IPEResourceHandler#onDelete(filenet.pe.rest.PEResourceRequest, filenet.vw.api.VWSession)
	 */
	public IPEResourceResponse onDelete(PEResourceRequest peResReq, VWSession session)
		throws Exception
	{
		throw new NotAllowedException( ALLOWED_METHODS,
			VWRESTExceptionType.ST_BASEHANDLER,
			VWRESTExceptionType.ERR_NOT_ALLOWED_notAllowed,
			"DELETE",
			peResReq.getPathHelper().getPathInfo(),
			ALLOWED_METHODS );
	}

	/**
	 * <p>Default implementation for responding to the GET method
	 * returning the ERR_NOT_ALLOWED_notAllowed error that reports
	 * that the GET method is not supported for these resources</p>
	 * 
	 * @see filenet.pe.rest.IPEResourceHandler#onGet(filenet.pe.rest.PEResourceRequest, filenet.vw.api.VWSession)
	 */
	public IPEResourceResponse onGet(PEResourceRequest peResReq, VWSession session)
		throws Exception
	{
		throw new NotAllowedException( ALLOWED_METHODS,
			VWRESTExceptionType.ST_BASEHANDLER,
			VWRESTExceptionType.ERR_NOT_ALLOWED_notAllowed,
			"GET",
			peResReq.getPathHelper().getPathInfo(),
			ALLOWED_METHODS);
	}

	/**
	 * <p>Default implementation for responding to the POST method
	 * returning the ERR_NOT_ALLOWED_notAllowed error that reports
	 * that the POST method is not supported for these resources</p>
	 * 
	 * @see filenet.pe.rest.IPEResourceHandler#onPost(filenet.pe.rest.PEResourceRequest, filenet.vw.api.VWSession)
	 */
	public IPEResourceResponse onPost(PEResourceRequest peResReq, VWSession session)
		throws Exception
	{
		throw new NotAllowedException( ALLOWED_METHODS,
			VWRESTExceptionType.ST_BASEHANDLER,
			VWRESTExceptionType.ERR_NOT_ALLOWED_notAllowed,
			"POST",
			peResReq.getPathHelper().getPathInfo(),
			ALLOWED_METHODS );
	}

	/**
	 * <p>Default implementation for responding to the PUT method
	 * returning the ERR_NOT_ALLOWED_notAllowed error that reports
	 * that the PUT method is not supported for these resources</p>
	 * 
	 * @see filenet.pe.rest.IPEResourceHandler#onPut(filenet.pe.rest.PEResourceRequest, filenet.vw.api.VWSession)
	 */
	public IPEResourceResponse onPut(PEResourceRequest peResReq, VWSession session)
		throws Exception
	{
		throw new NotAllowedException( ALLOWED_METHODS,
			VWRESTExceptionType.ST_BASEHANDLER,
			VWRESTExceptionType.ERR_NOT_ALLOWED_notAllowed,
			"PUT",
			peResReq.getPathHelper().getPathInfo(),
			ALLOWED_METHODS );
	}
	
	/**
	 * @return an empty response with status 304 (Not Modified)
	 */
	protected JSONPEResourceResponse createNotModifiedResponse()
	{
		JSONPEResourceResponse res = new JSONPEResourceResponse();
		res.setStatus(HttpServletResponse.SC_NOT_MODIFIED);
		return res;	
	}
	

	/**
	 * Convert StepElement attributeInfo to a JSON object keyed by field name
	 * 
	 * @param vwAI
	 * @return
	 * @throws VWException
	 * @throws JSONException
	 */
 	protected JSONObject convertToJSONArray(final VWAttributeInfo vwAI)
 	throws VWException, JSONException 
	{
 		final JSONObject jsO = new JSONObject();
 		
 		// A null attribute info or null name list gives an empty object, not an exception.
 		if (vwAI == null)  return jsO;
 		String[] names = vwAI.getAttributeNames();
		if (names == null)  return jsO;
		
		for (int i = 0; i < names.length; i++) 
		{
			final String name =  names[i];
			JSONObject jsO2 = new JSONObject();
			jsO2.put("name", name);
			jsO2.put("type", new Integer( vwAI.getFieldType(name) ));
			jsO2.put("isArray", new Boolean( vwAI.isFieldArray(name) ));
			// The array flag is passed so array fields are converted as JSON arrays and not as
			// single values.
			jsO2.put("value", JSONUtils.convertObject2JSONValue(vwAI.getFieldValue(name),  vwAI.isFieldArray(name)));
			jsO.put(name, jsO2);
		}

		return jsO;
	}
 	
 	
 	protected static String buildURI(final PEResourceRequest peResReq, String path)
 	{
 		StringBuffer b = new StringBuffer();
 		
 		// With full, execution falls through to version, so the result is context path + version
 		// path + path, for example "/ctx" + "/p8/bpm/v1/" + "rosters/...". With any other form the
 		// path is returned unchanged.
 		switch (peResReq.getConfiguration().getUriForm())
		{
			// full form falls through to also append the version path
			case full: 
			{
				b.append(peResReq.getServletContextPath()); 
			}
			case version: 
			{
				b.append(peResReq.getConfiguration().getProperty(RESTConstants.PROP_VERSION_PATH, RESTConstants.PROP_VERSION_PATH_DEFAULT));
				break;
			}
			default:
				break;
				
		}
		
		b.append(path);

 		return b.toString();
 	}
}
