/*
 * Serves GET for the column list of a work basket, building the JSON body with
 * WorkBasket.getColumnsJSON. Queue and basket names come from the request path, and the basket is
 * fetched through the session's queue. Its ETag is compared with any If-None-Match values first,
 * so an unchanged basket gets the not-modified response, and the ETag is attached to every full
 * response. An engine VWObjectNotFoundException for the queue or basket becomes a REST not-found
 * error naming both, while other engine errors propagate.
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
import filenet.vw.api.VWQueue;
import filenet.vw.api.VWSession;
import filenet.vw.api.VWWorkBasket;
import filenet.vw.base.VWObjectNotFoundException;
import filenet.vw.base.VWString;
import filenet.vw.base.logging.Logger;

import java.util.HashMap;
import java.util.List;

public class WorkBasketColumns extends BaseHandler implements IPEResourceHandler
{
	protected static final Logger logger                    = Logger.getLogger(RESTConstants.LOGGER_REST_HANDLER);
	protected static final String m_className               = "WorkBasketColumns";
    protected static final VWString NOT_VALID_QUEUE         = new VWString("filenet.pe.rest.handlers.workbasketcolumns.NotValidQ"	,"The queue {0} is not valid for this session.");

    public IPEResourceResponse onGet(PEResourceRequest peResReq, VWSession session) 
    throws Exception
	{
		String queueName=peResReq.getPathHelper().getParameter(RESTConstants.PATHINFO_QUEUENAME);
		String wbName=peResReq.getPathHelper().getParameter(RESTConstants.PATHINFO_WORKBASKETNAME);

		// The path values and the request id form the label for the entering and exiting log
		// entries; the finally block records the exit on every outcome.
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
		catch(VWException ex)
		{
			if(ex instanceof VWObjectNotFoundException)
				throw new VWRESTException(VWRESTExceptionType.ST_WORKBASKET_COLUMNS,VWRESTExceptionType.ERR_OBJECT_NOT_FOUND_QUEUE_ELEM_NOT_FOUND,ex,
						new Object[]{queueName, wbName});
			else
				throw ex;
		}
		finally
		{
			logger.exiting(m_className, m_method);
		}
	}
    
    /**
     * Delegates the whole body to WorkBasket.getColumnsJSON, which receives the request as well as
     * the basket.
     */
    private JSONPEResourceResponse createOnGetJSONResponse(PEResourceRequest peResReq,VWWorkBasket wb) 
    throws Exception
	{
		return new JSONPEResourceResponse(WorkBasket.getColumnsJSON(peResReq, wb));
	}
}
