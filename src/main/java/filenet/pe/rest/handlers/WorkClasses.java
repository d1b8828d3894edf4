/*
 * Lists the session's launchable work classes as a JSON object keyed by server name. Each entry
 * gives the authored name and a URI under "workclasses/" built from the encoded server name. Only
 * GET is overridden here; entry and exit of each request are logged, with exit in a finally block.
 */
package filenet.pe.rest.handlers;

import filenet.pe.rest.IPEResourceHandler;
import filenet.pe.rest.IPEResourceResponse;
import filenet.pe.rest.JSONPEResourceResponse;
import filenet.pe.rest.PEResourceRequest;
import filenet.pe.rest.RESTConstants;
import filenet.vw.api.VWClassFactory;
import filenet.vw.api.VWSession;
import filenet.vw.base.VWString;
import filenet.vw.base.logging.Logger;

import org.apache.commons.json.JSONObject;

/**
 * 
 * Handler for /workclasses collection
 * 
 *
 */
public class WorkClasses extends BaseHandler implements IPEResourceHandler 
{
	private static final String ALLOWED_METHODS = "Get";

	protected static final Logger logger   = Logger.getLogger(RESTConstants.LOGGER_REST_HANDLER);
	protected final static String m_className = "WorkClasses";
	protected final static VWString notAllowed = new VWString("filenet.pe.rest.handlers.workclasses.NotAllowed", "{0}");

	@SuppressWarnings("unchecked")
	@Override
	public IPEResourceResponse onGet(PEResourceRequest peResReq, VWSession vwSession) throws Exception 
	{		
		String m_method = "onGet:" + peResReq.getRequestId();
		logger.entering(m_className, m_method);

		try 
		{
			// Retrieve all workclasses
			String[] wcNames = vwSession.fetchLaunchableWorkClassNames();
			// Default to 0 if no workclasses are defined
			int nWC = (wcNames == null) ? 0 : wcNames.length;
	
	        JSONObject res = new JSONObject();

	        for (int i=0; i<nWC; i++) 
	        {
	        	JSONObject item = new JSONObject();
	        	// The displayed name is the server name translated to its authored form, while the
	        	// key and the URI keep the server name.
	        	item.put("name", VWClassFactory.VWSession_translateToAuthored(vwSession, wcNames[i], 0xea));
	        	String wcUriPath = "workclasses" + "/" + peUtils.encode(wcNames[i]);
	        	String wcUri = buildURI(peResReq, wcUriPath);
	        	item.put("URI", wcUri); 
	        	res.put(wcNames[i], item);
			}
	        
	        // Generate response
	        return new JSONPEResourceResponse(res);
		} 
		finally
		{
			logger.exiting(m_className, m_method);
		}
	}
}
