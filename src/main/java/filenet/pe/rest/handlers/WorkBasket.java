/*
 * Returns a JSON description of one work basket of a queue, named by the queue and work-basket
 * path parameters, and supports conditional GET through an ETag built from the basket's id and
 * revision. onGet fetches the basket and returns a not-modified response when the If-None-Match
 * values contain the current tag. Otherwise createOnGetJSONResponse adds name, description, queue
 * type, the column and filter maps, and links to attributes and queue elements. With
 * customAttributes=true, the attribute info of the basket, of each column and of each filter is
 * embedded as well. The static getColumnsJSON and getFiltersJSON overloads let other handlers
 * reuse the column and filter maps without custom attributes.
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

import org.apache.commons.json.JSONObject;

public class WorkBasket
        extends
        BaseHandler
        implements
        IPEResourceHandler
{
    protected final static Logger logger = Logger.getLogger(RESTConstants.LOGGER_REST_HANDLER);

    protected final static String m_className = "WorkBasket";


    protected static final VWString NOT_FOUND = new VWString("filenet.pe.rest.handlers.workbasket.NotFound",
            "Either the queue {0} or the inbasket {1} is not valid.");

    protected static final VWString NOT_VALID_QUEUE = new VWString("filenet.pe.rest.handlers.workbasket.NotValidQ",
            "The queue {0} is not valid for this session.");



    public WorkBasket()
    {
        // empty
    }

    @Override
    public IPEResourceResponse onGet(PEResourceRequest peResReq, VWSession session)
            throws
            Exception
    {
        String queueName = peResReq.getPathHelper().getParameter(RESTConstants.PATHINFO_QUEUENAME);
        String wbName = peResReq.getPathHelper().getParameter(RESTConstants.PATHINFO_WORKBASKETNAME);

        String m_method = "onGet:" + queueName + ":" + wbName + ":" + peResReq.getRequestId();

		logger.entering(m_className, m_method);
		try
		{
	        HashMap<String, List<String>> params = peResReq.getRequestParams();
	        // If-None-Match is read from the request parameter map; a null list skips the
	        // conditional check.
	        List<String> ifNoneMatch = peUtils.getParam(params, "If-None-Match");
	        VWQueue queue = session.getQueue(queueName);
	        VWWorkBasket wb = queue.fetchWorkBasket(wbName);

	        // The tag has the form id:revision, so a basket with id 12 at revision 3 gives "12:3",
	        // and a new revision produces a new tag.
	        String eTag = getETag(wb);
	        // Each supplied value is matched against the tag by exact string equality.
	        if (ifNoneMatch != null && ifNoneMatch.contains(eTag))
			{
            	return createNotModifiedResponse();
			}
	        JSONPEResourceResponse response = createOnGetJSONResponse(peResReq, wb);
	        // The ETag header goes on the full response so the client can send it back in
	        // If-None-Match on its next request.
	        response.putHeader("ETag", eTag, false);
    		return response;
		}
        catch (VWException e)
        {
            if (e instanceof VWObjectNotFoundException)
                throw new VWRESTException(VWRESTExceptionType.ST_WORKBASKET, VWRESTExceptionType.ERR_OBJECT_NOT_FOUND_QUEUE_ELEM_NOT_FOUND, e, new Object[] { queueName, wbName });
            else
                throw e;
        }
		finally
		{
			logger.exiting(m_className, m_method);
		}
    }

    protected static String getETag(VWWorkBasket wb)
        throws
        VWException
    {
    	return Integer.toString(wb.getId()) + ":" + Integer.toString(wb.getRevision());
    }


    /**
     * The customAttributes flag is read once here and passed down to the column and filter
     * builders, so the basket, its columns and its filters all include custom attributes or all
     * omit them.
     */
    private JSONPEResourceResponse createOnGetJSONResponse(PEResourceRequest peResReq, VWWorkBasket wb)
            throws
            Exception
    {
        boolean customAttributes = Boolean.parseBoolean(peResReq.getRequestParamOne(RESTConstants.PARAM_CUSTOMATTRIBUTES, "false"));

        JSONObject result = new JSONObject();

        result.put("name", wb.getName());
        result.put("authoredName", wb.getAuthoredName());
        result.put("description", wb.getDescription());
        result.put("columns", getColumnsJSON(peResReq, wb, customAttributes));   // This iterates the set get's column specific attributes and optionally the column.getAttributeInfo.
        result.put("filters", getFiltersJSON(peResReq, wb, customAttributes));
        result.put("queueType", wb.getQueue().getQueueType());

        // The queue name and the authored basket name are encoded with peUtils.encode and form a
        // base path shared by three links, for example queues/Q/workbaskets/B/attributes.
        String basePath = "queues/" + peUtils.encode(wb.getQueueName()) + "/workbaskets/" + peUtils.encode(wb.getAuthoredName());
        result.put("attributes", buildURI(peResReq, basePath + "/attributes"));
        if (customAttributes)
            result.put("customAttributes", convertToJSONArray(wb.getAttributeInfo()));

        result.put("queueElements", buildURI(peResReq, basePath + "/queueelements"));
        result.put("queueElementsCount", buildURI(peResReq, basePath + "/queueelements/count"));

        return new JSONPEResourceResponse(result);
    }

    /**
     * Returns an object keyed by each column's authored name, and a null column array gives an
     * empty object. The ordinal is the column's index in the array from getColumns, so the first
     * column gets 0.
     */
    private JSONObject getColumnsJSON(PEResourceRequest peResReq, VWWorkBasket wb, boolean customAttributes)
            throws
            Exception
    {
        JSONObject result = new JSONObject();
        VWWorkBasket.Column[] columns = wb.getColumns();
        if (columns != null)
        {
            for (int i = 0; i < columns.length; i++)
            {
                JSONObject item = new JSONObject();
                String authoredColumnName = columns[i].getAuthoredName();
                String columnName = columns[i].getName();
                item.put("name", columnName);
                item.put("prompt", columns[i].getPrompt());
                item.put("ordinal", i);
                item.put("type", columns[i].getType());
                item.put("sortable", columns[i].isSortable());
                String path = "queues/" + peUtils.encode(wb.getQueueName()) + "/workbaskets/" + peUtils.encode(wb.getAuthoredName()) + "/columns/" + peUtils.encode(authoredColumnName)
                        + "/attributes";
                item.put("attributes", buildURI(peResReq, path));
                if (customAttributes)
                {
                	// Look the column up again in a fresh column array by name.
                	VWWorkBasket.Column col = getColumn(wb.getColumns(), columnName);
                	// When the fresh array has no column with the same name, the request fails
                	// with an invalid-path error that names this column's attributes path.
                	if (null == col)
                        throw new VWRESTException(VWRESTExceptionType.ST_WORKBASKET_HANDLER, VWRESTExceptionType.ERR_INVALID_PATH_invalidP, path);
                    item.put("customAttributes", convertToJSONArray(col.getAttributeInfo()));
                }

                result.put(authoredColumnName, item);
            }
        }
        return result;
    }

    /**
     * Works like getColumnsJSON but for filters, keyed by authored filter name; a null filter
     * array gives an empty object. For custom attributes, the filter is looked up again by getName
     * rather than by authored name.
     */
    protected JSONObject getFiltersJSON(PEResourceRequest peResReq, VWWorkBasket wb, boolean customAttributes)
            throws
            Exception
    {
        VWWorkBasket.Filter[] filters = wb.getFilters();
        JSONObject result = new JSONObject();
        if (filters != null)
        {
            for (int i = 0; i < filters.length; i++)
            {
                JSONObject item = new JSONObject();
                String filterName = filters[i].getName();
                String authoredFilterName = filters[i].getAuthoredName();
                item.put("name", filterName);
                item.put("description", filters[i].getDescription());
                item.put("prompt", filters[i].getPrompt());
                item.put("type", filters[i].getType());
                item.put("operator", filters[i].getOperator());
                item.put("searchFieldName", filters[i].getSearchFieldName());

                String path = "queues/" + peUtils.encode(wb.getQueueName()) + "/workbaskets/" + peUtils.encode(wb.getAuthoredName()) + "/filters/" + peUtils.encode(authoredFilterName) + "/attributes";
                item.put("attributes", buildURI(peResReq, path));
                if (customAttributes)
                {
                    VWWorkBasket.Filter filter = getFilter(wb.getFilters(), filterName);
                    if (null == filter)
                        throw new VWRESTException(VWRESTExceptionType.ST_WORKBASKET, VWRESTExceptionType.ERR_INVALID_PATH_invalidP, path);
                    item.put("customAttributes", convertToJSONArray(filter.getAttributeInfo()));
                }

                result.put(authoredFilterName, item);
            }
        }
        return result;
    }

    // Static helpers for other handlers, without custom attributes.
    protected static JSONObject getColumnsJSON(PEResourceRequest peResReq, VWWorkBasket wb) throws Exception{
    	// The instance form of getColumnsJSON is needed, so a new handler is created to call it
    	// with customAttributes false.
    	WorkBasket wb1 = new WorkBasket();
    	return wb1.getColumnsJSON(peResReq, wb, false);

    }
    protected static JSONObject getFiltersJSON(PEResourceRequest peResReq, VWWorkBasket wb) throws Exception{
    	WorkBasket wb1 = new WorkBasket();
    	return wb1.getFiltersJSON(peResReq, wb, false);
    }

    /**
     * Returns the first filter whose getName equals filterName exactly, or null when none matches.
     */
    private VWWorkBasket.Filter getFilter(VWWorkBasket.Filter[] filters, String filterName) throws VWException
    {
    	for(int i=0;i<filters.length;i++)
    	{
    		if( filters[i].getName().equals(filterName))
    			return filters[i];
    	}
    	return null;
    }

    /**
     * Returns the first column whose getName equals columnName exactly, or null when none matches.
     */
    private VWWorkBasket.Column getColumn(VWWorkBasket.Column[] columns, String columnName) throws VWException
    {
    	for(int i=0;i<columns.length;i++)
    	{
    		if( columns[i].getName().equals(columnName))
    			return columns[i];
    	}
    	return null;
    }

}
