/*
 * Serves GET for the attribute info of one named filter of a work basket. It reads the queue,
 * basket and filter names from the path and fetches the basket. If any If-None-Match value equals
 * the basket's ETag, it answers not-modified. Otherwise it finds the filter among the basket's
 * filters and returns the filter's attributes as JSON with the ETag header. A missing filter is
 * reported as an invalid path, and a missing queue or basket as a not-found error.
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

import org.apache.commons.json.JSONException;
import org.apache.commons.json.JSONObject;

public class WorkBasketFilterAttributes extends BaseHandler implements IPEResourceHandler
{	
	protected static final Logger logger				= Logger.getLogger(RESTConstants.LOGGER_REST_HANDLER);
	protected static final String m_className           = "WorkBasketFilterAttributes";
	protected static final VWString NOT_VALID_QUEUE     = new VWString("filenet.pe.rest.handlers.workbasketfilterattributes.NotValidQ"			,"The queue {0} is not valid for this session.");		


    public IPEResourceResponse onGet(PEResourceRequest peResReq, VWSession session) 
    	    throws Exception
	{
		String queueName=peResReq.getPathHelper().getParameter(RESTConstants.PATHINFO_QUEUENAME);
		String wbName=peResReq.getPathHelper().getParameter(RESTConstants.PATHINFO_WORKBASKETNAME);
		String filterName=peResReq.getPathHelper().getParameter(RESTConstants.PATHINFO_FILTERNAME);
		
		String m_method = "onGet:"+queueName+":"+wbName+":"+filterName+":"+peResReq.getRequestId();
		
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
		    // The ETag depends only on the basket, so this check comes before the filter lookup,
		    // and a matching value returns not-modified even for an unknown filter name.
		    if (ifNoneMatch!=null && ifNoneMatch.contains(eTag))
		    	return createNotModifiedResponse();

		    VWWorkBasket.Filter filter = getFilter(wb.getFilters(),filterName);

		    // No filter has that authored name, so the full path info goes into the invalid-path
		    // error and the client sees the rejected path.
		    if(filter==null)
		    {
	    		throw new VWRESTException(VWRESTExceptionType.ST_WORKBASKETFILTERATTR,
	    				VWRESTExceptionType.ERR_INVALID_PATH_invalidP, peResReq.getPathHelper().getPathInfo());			    
		    }

		    JSONPEResourceResponse response = createOnGetJSONResponse(peResReq, filter);
	    	response.putHeader("ETag", eTag, false);
	    	
	    	return response;
		}
		catch(VWException ex)
		{
			// A missing queue or basket arrives as VWObjectNotFoundException and is rethrown as a
			// not-found REST error carrying both names; other engine exceptions pass through
			// unchanged.
			if(ex instanceof VWObjectNotFoundException)
				throw new VWRESTException(VWRESTExceptionType.ST_WORKBASKETFILTERATTR,VWRESTExceptionType.ERR_OBJECT_NOT_FOUND_QUEUE_ELEM_NOT_FOUND,ex,
						new Object[]{queueName,wbName});
			else
				throw ex;
		}
		finally
		{
			logger.exiting(m_className, m_method);
		}
	}
    
    /**
     * Exact, case-sensitive comparison of each filter's authored name; returns the first match, or
     * null for an empty array or no match.
     */
    private VWWorkBasket.Filter getFilter(VWWorkBasket.Filter[] filters, String filterName) throws VWException
	{
		for(int i = 0; i < filters.length; i++)
		{
			if(filters[i].getAuthoredName().equals(filterName))
			{
				return filters[i];
			}
		}
		
		return null;
	}
    
    /**
     * The filter's attribute info is converted by the inherited convertToJSONArray; the request
     * argument is not used here.
     */
    private JSONPEResourceResponse createOnGetJSONResponse(PEResourceRequest peResReq,VWWorkBasket.Filter filter) 
    throws VWException, JSONException
	{
    	JSONObject result = convertToJSONArray(filter.getAttributeInfo());
		return new JSONPEResourceResponse(result);
	}
}
