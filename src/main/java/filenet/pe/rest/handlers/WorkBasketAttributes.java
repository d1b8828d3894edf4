/*
 * Serves GET for a work basket's attribute info. It reads the queue and work basket names from the
 * request path, fetches the basket through the session's queue, and answers with the basket's
 * attributes as JSON. WorkBasket.getETag derives an ETag from the basket, and when any
 * If-None-Match value equals it, the not-modified response is returned before any JSON is built.
 */
package filenet.pe.rest.handlers;

import filenet.pe.rest.IPEResourceHandler;
import filenet.pe.rest.IPEResourceResponse;
import filenet.pe.rest.JSONPEResourceResponse;
import filenet.pe.rest.PEResourceRequest;
import filenet.pe.rest.RESTConstants;
import filenet.vw.api.VWException;
import filenet.vw.api.VWQueue;
import filenet.vw.api.VWSession;
import filenet.vw.api.VWWorkBasket;
import filenet.vw.base.logging.Logger;

import java.util.HashMap;
import java.util.List;

import org.apache.commons.json.JSONException;
import org.apache.commons.json.JSONObject;

public class WorkBasketAttributes extends BaseHandler implements IPEResourceHandler

{
	protected static final Logger logger				 = Logger.getLogger(RESTConstants.LOGGER_REST_HANDLER);
	protected static final String m_className            = "WorkBasketAttributes";

    public IPEResourceResponse onGet(PEResourceRequest peResReq, VWSession session) 
    	    throws Exception
	{
		String queueName=peResReq.getPathHelper().getParameter(RESTConstants.PATHINFO_QUEUENAME);
		String wbName=peResReq.getPathHelper().getParameter(RESTConstants.PATHINFO_WORKBASKETNAME);
		
		// The method label carries the path values and the request id, so the entering and exiting
		// log lines can be matched to one request; the finally block logs the exit on both return
		// and throw.
		String m_method="onGet:"+queueName+":"+wbName+":"+peResReq.getRequestId();
		
		logger.entering(m_className, m_method);
		try
		{	
			//See if we have the If-None-Match in the header and does it match our e-tag.
			HashMap<String,List<String>> params=peResReq.getRequestParams();
			List<String> ifNoneMatch=peUtils.getParam(params, "If-None-Match");
		
		    VWQueue q=session.getQueue(queueName);

		    VWWorkBasket wb = q.fetchWorkBasket(wbName);

		    //Compute the ETag.
		    String eTag=WorkBasket.getETag(wb);
		    if (ifNoneMatch!=null && ifNoneMatch.contains(eTag))
		    	return createNotModifiedResponse();

		    JSONPEResourceResponse response = createOnGetJSONResponse(peResReq, wb);
	    	response.putHeader("ETag", eTag, false);
	    	
	    	return response;
		}
		finally
		{
			logger.exiting(m_className, m_method);
		}
	}
    
    /**
     * Converts the basket's attribute info through the inherited convertToJSONArray and wraps the
     * resulting object; the request argument is not read.
     */
    private JSONPEResourceResponse createOnGetJSONResponse(PEResourceRequest peResReq,VWWorkBasket wb) 
    throws VWException, JSONException
	{
		JSONObject result = convertToJSONArray(wb.getAttributeInfo());
		return new JSONPEResourceResponse(result);
	}
}
