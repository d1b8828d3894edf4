/*
 * Answers a GET for how many queue elements a named work basket of a named queue holds. onGet
 * resolves the queue and then the basket from the path parameters. When a filters parameter is
 * present, it parses the filters with QueueElements.FiltersParam.parseFilters and asks for a
 * filtered batch count using the query flags and order-by; otherwise it asks the basket for its
 * plain count. The number is wrapped as a one-field JSON object. A missing queue or basket becomes
 * a REST not-found error that carries both names, and exit logging runs in finally on every path.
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

import org.apache.commons.json.JSONObject;

public class QueueElementsCount extends BaseHandler implements IPEResourceHandler {
	
	protected static final Logger logger = Logger.getLogger(RESTConstants.LOGGER_REST_HANDLER);
	protected static final String m_className = "QueueElementsCount";
	
	protected static final VWString NOT_FOUND = new VWString("filenet.pe.rest.handlers.queueelementscount.NotFound", "Either the queue {0} or the inbasket {1} is not valid.");
	protected static final VWString NOT_VALID_QUEUE = new VWString("filenet.pe.rest.handlers.queueelementscount.NotValidQ", "The queue {0} is not valid for this session.");
	
	
	
	/**
	 * Entry point to get the queue counts for the specified queue and basket. this is an external entry point 
	 */
	public IPEResourceResponse onGet(PEResourceRequest peResReq, VWSession session) throws Exception
	{

	    String queueName = peResReq.getPathHelper().getParameter(RESTConstants.PATHINFO_QUEUENAME); 
	    String wbName = peResReq.getPathHelper().getParameter(RESTConstants.PATHINFO_WORKBASKETNAME); 
	   
 	  
	    String m_method =  "onGet:" + queueName + ":" + wbName + ":" + peResReq.getRequestId(); 
	    logger.entering(m_className, m_method);
	    
	    try
	    {
		    VWQueue q = session.getQueue(queueName); 
		    VWWorkBasket wb = q.fetchWorkBasket(wbName);
		    
		    // without filters the plain count is fetched, otherwise a filtered batch count
		    int count = 0;
		    
		    // The flags default to "0"; a non-numeric value makes parseInt throw
		    // NumberFormatException, which is not a VWException and so skips the not-found mapping
		    // below.
		    int queryFlags = Integer.parseInt(peResReq.getRequestParamOne(RESTConstants.PARAM_QUERYFLAGS, "0"));
		    String orderBy = peResReq.getRequestParamOne(RESTConstants.PARAM_ORDERBY, null);
		    String filterP = peResReq.getRequestParamOne(RESTConstants.PARAM_FILTERS, null);
		    String filterVersion = peResReq.getRequestParamOne(RESTConstants.PARAM_FILTERVERSION, null);
		    
		    // The count honours the same filter syntax and version as QueueElements.
		    if (filterP!=null) {
		    	// Any parse failure comes back as a VWException keyed InvalidFiltersParam. With
		    	// filter version 1 and "[]", the returned object has null name and value arrays,
		    	// and these are passed on as they are.
		    	QueueElements.FiltersParam filters = QueueElements.FiltersParam.parseFilters(filterP, wb, filterVersion);
		    	// The trailing 3 is the same query code that QueueElements.onGet passes to
		    	// fetchNextBatch, so both handlers make the same kind of request.
		    	count = wb.fetchBatchCount(queryFlags, orderBy, filters.filterNames, filters.filterValues, 3);
		      	
		    } else 
		    count = wb.fetchCount();
		 
		    return createOnGetJSONResponse(count); 
	    }

	    catch (VWException e) 
		{
			// re-processing the exception (QUEUE_ELEM_NOT_FOUND)
			if (e instanceof VWObjectNotFoundException)
			{
				// The original exception is kept as the cause, and queueName and wbName fill the
				// message arguments.
				throw new VWRESTException(VWRESTExceptionType.ST_QUEUE_ELEMENTS_COUNT,VWRESTExceptionType.ERR_OBJECT_NOT_FOUND_QUEUE_ELEM_NOT_FOUND, e, new Object[] { queueName, wbName }); 
			}
			else 
				throw e;
		}
		finally
		{
			logger.exiting(m_className, m_method); 
		}
	}

	

	/**
	 * For example, a count of 12 gives {"count":12}.
	 */
	private JSONPEResourceResponse createOnGetJSONResponse(int count) throws Exception
	{
		JSONObject result = new JSONObject();
		
		result.put("count", count);
		
		return new JSONPEResourceResponse(result);
	}	

}
