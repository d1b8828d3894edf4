/*
 * Serves GET for the attribute info of one named column of a work basket. Queue, basket and column
 * names come from the request path. The basket is fetched through the session and its ETag is
 * compared with any If-None-Match values. Only then is the column looked up among the basket's
 * columns, and its attributes are returned as JSON with the ETag header. A missing queue or basket
 * comes back from the engine as VWObjectNotFoundException and is rethrown as a REST not-found
 * error naming both, while an unknown column is reported as an invalid path.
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

public class WorkBasketColumnAttributes extends BaseHandler implements IPEResourceHandler
{
	protected static final Logger logger          = Logger.getLogger(RESTConstants.LOGGER_REST_HANDLER);
	protected static final String m_className            = "WorkBasketColumnAttributes";
	protected static final VWString NOT_FOUND			= new VWString("filenet.pe.rest.handlers.workbaskecolumntattributes.NotFound"					,"Either the queue {0} or the inbasket {1} is not valid.");		
    protected static final VWString NOT_VALID_QUEUE      = new VWString("filenet.pe.rest.handlers.workbasketcolumnattributes.NotValidQ"		,"The queue {0} is not valid for this session.");

    public IPEResourceResponse onGet(PEResourceRequest peResReq, VWSession session) 
    throws Exception
	{
		String queueName  = peResReq.getPathHelper().getParameter(RESTConstants.PATHINFO_QUEUENAME);
		String wbName = peResReq.getPathHelper().getParameter(RESTConstants.PATHINFO_WORKBASKETNAME);
		String columnName = peResReq.getPathHelper().getParameter(RESTConstants.PATHINFO_COLUMNNAME);
		
		String m_method="onGet:"+queueName+":"+wbName+":"+columnName+":"+peResReq.getRequestId();
		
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
		    // Because this check runs before the column lookup, a matching If-None-Match value
		    // yields not-modified even when the column name does not exist in the basket.
		    if (ifNoneMatch!=null && ifNoneMatch.contains(eTag))
		    	return createNotModifiedResponse();

		    VWWorkBasket.Column column = getColumn(wb.getColumns(), columnName);
		    
		    if (column==null)
	    		throw new VWRESTException(VWRESTExceptionType.ST_WORKBASKETCOLUMNATTR,
	    				VWRESTExceptionType.ERR_INVALID_PATH_invalidP, peResReq.getPathHelper().getPathInfo());			    

		    JSONPEResourceResponse response = createOnGetJSONResponse(peResReq, column);
	    	response.putHeader("ETag", eTag, false);
	    	
	    	return response;
		}
		catch(VWException ex)
		{
			// Only the not-found case is translated, with the queue and basket names as message
			// arguments and the original exception kept as cause; any other engine exception
			// propagates unchanged.
			if(ex instanceof VWObjectNotFoundException)
	    		throw new VWRESTException(VWRESTExceptionType.ST_WORKBASKETCOLUMNATTR,
	    				VWRESTExceptionType.ERR_OBJECT_NOT_FOUND_QUEUE_ELEM_NOT_FOUND, ex, 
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
     * Linear scan that compares each column's authored name with String.equals, so the match is
     * exact and case-sensitive. The first match wins, and an empty array or no match returns null,
     * which onGet turns into the invalid-path error.
     */
    private VWWorkBasket.Column getColumn(VWWorkBasket.Column[] columns, String columnName) throws VWException
	{
		for(int i = 0; i < columns.length; i++)
		{
			if(columns[i].getAuthoredName().equals(columnName))
			{
				return columns[i];
			}
		}
		
		return null;
	}
    
    private JSONPEResourceResponse createOnGetJSONResponse(PEResourceRequest peResReq,VWWorkBasket.Column column) 
    throws VWException, JSONException
	{
		JSONObject result = convertToJSONArray(column.getAttributeInfo());
		return new JSONPEResourceResponse(result);
	}
}
