/*
 * Answers a GET with only the number of tasks a work basket query would match, as {"count": n}. It
 * reads the same parameters and applies the same federation and interaction filter rules as
 * TasksQuery.onGet, and reuses its static filter helpers. Filter names are rewritten through a map
 * built from every work basket column rather than from selected attributes. There is no sort and
 * no paging: the queue query is created and fetchCount supplies the number. When the rules say no
 * fetch, the count stays 0.
 */
package filenet.pe.rest.handlers;

import filenet.pe.rest.IPEResourceHandler;
import filenet.pe.rest.IPEResourceResponse;
import filenet.pe.rest.JSONPEResourceResponse;
import filenet.pe.rest.PEResourceRequest;
import filenet.pe.rest.RESTConstants;
import filenet.pe.rest.Utils;
import filenet.vw.api.VWException;
import filenet.vw.api.VWQueue;
import filenet.vw.api.VWQueueDefinition;
import filenet.vw.api.VWQueueQuery;
import filenet.vw.api.VWSession;
import filenet.vw.api.VWWorkBasketColumnDefinition;
import filenet.vw.api.VWWorkBasketDefinition;
import filenet.vw.base.logging.Logger;

import java.util.HashMap;

import org.apache.commons.json.JSONObject;

/**
 * Handles GET requests that return the number of tasks matching a work basket query.
 *
 * Optional request parameters: query, processAppName, interactionFilter, queryFilter.
 */ 
public class TasksQueryCount extends BaseHandler implements IPEResourceHandler
{
	protected final static Logger logger = Logger.getLogger(RESTConstants.LOGGER_REST_HANDLER);
	protected final static String m_className = "TasksQueryCount";

	@Override
	public IPEResourceResponse onGet(PEResourceRequest peResReq, VWSession session) throws Exception {
		
		String m_method = "onGet:" + peResReq.getRequestId();
		logger.entering(m_className, m_method);

		// The path value of query is the fallback for the request parameter of the same name, as
		// in TasksQuery.
		String queryName = peResReq.getPathHelper().getParameter(TasksQuery.PARAM_QUERY);
		queryName = peResReq.getRequestParamOne(TasksQuery.PARAM_QUERY, queryName);
		String solution = peResReq.getRequestParamOne(TasksQuery.PARAM_PROCESSAPPNAME, null);
		String federation = peResReq.getPathHelper().getParameter(Systems.FEDERATION);
		String interactionFilter = peResReq.getRequestParamOne(TasksQuery.PARAM_INTERACTIONFILTER,TasksQuery.BROWSE_ALL);
		String queryFilter = peResReq.getRequestParamOne(TasksQuery.PARAM_QUERYFILTER, null);
		int count = 0;
		try {
			logger.entering(m_className, m_method + queryName);
			Object[] wbAndQueue = QueryAttributes.findWorkbasket( queryName, solution, federation, session );
			// Without a processAppName or a matching work basket, the same empty response as the
			// task list is returned instead of a count.
			if(solution == null || wbAndQueue == null)
				return QueryAttributes.emptyResponse(solution);
			
			boolean callFetch = true;
			// These branches match TasksQuery.onGet, so a count agrees with the number of items
			// the list endpoint would page through.
			if ( federation != null && federation.compareToIgnoreCase(Systems.ICMROLE) == 0 ) {
				if(interactionFilter.compareToIgnoreCase(TasksQuery.WORK_ON) == 0){
					callFetch = false;
				}else if(interactionFilter.compareToIgnoreCase(TasksQuery.BROWSE_ALL) == 0
						|| interactionFilter.compareToIgnoreCase(TasksQuery.ASSESS_AND_WORK_ON) == 0 
						|| interactionFilter.compareToIgnoreCase(TasksQuery.ASSESS_AVAILABLE) == 0)
				{
					if(interactionFilter.compareToIgnoreCase(TasksQuery.BROWSE_ALL) == 0 ){
						//do nothing
					} else{
						queryFilter = (queryFilter != null)? "(" + queryFilter + ") AND (F_Locked = 0)" : "(F_Locked = 0)";
					}					
				}else{
					callFetch = false;
				}
				
			} else if ( federation != null && federation.compareToIgnoreCase(Systems.ICMPERSONAL) == 0 ) {
				// In the personal federation, the filter is restricted to this process app's
				// SolutionIdentifier through TasksQuery.getInboxQueryFilter.
				if(interactionFilter.compareToIgnoreCase(TasksQuery.ASSESS_AVAILABLE) == 0){
					callFetch = false;
				}else if(interactionFilter.compareToIgnoreCase(TasksQuery.BROWSE_ALL) == 0 
						|| interactionFilter.compareToIgnoreCase(TasksQuery.ASSESS_AND_WORK_ON) == 0
						|| interactionFilter.compareToIgnoreCase(TasksQuery.WORK_ON) == 0)
				{
					queryFilter = TasksQuery.getInboxQueryFilter(queryFilter, wbAndQueue == null? null : (VWWorkBasketDefinition)wbAndQueue[0],solution);
				}else
					callFetch = false;
			} 

			
			VWQueueDefinition qDef = wbAndQueue != null ? (VWQueueDefinition) wbAndQueue[1]: null;
			VWWorkBasketDefinition wbDef = wbAndQueue != null ? (VWWorkBasketDefinition) wbAndQueue[0]: null;
			VWQueueQuery queueQuery = null;
			if(callFetch && wbAndQueue != null) {

				// All work basket columns are mapped, so any column's BPD-format name in
				// queryFilter is rewritten to its authored name.
				HashMap atHashMap = attributes(wbDef);
				String queryfilterString = TasksQuery.replaceTSAndOthers(queryFilter != null ? queryFilter.trim() : null, session, atHashMap);
				VWQueue q = session.getQueue(qDef.getName());
				int queryFlags = 1;

				// No index name and no sort flag are passed, because only the count is read from
				// this query.
				queueQuery = q.createQuery(null, null, null,  queryFlags, queryfilterString, new Object[0], 3 );

				count = queueQuery.fetchCount();
			}
			return createOnGetJSONResponse(count);

		} catch( VWException e ) {
			// Only VWException is logged here; other exceptions propagate without an error log,
			// though the finally block still logs the exit.
			logger.error(m_className, m_method, e );
			throw e;
		}
		finally
		{
			logger.exiting(m_className, m_method);
		}
	}

	private JSONPEResourceResponse createOnGetJSONResponse(int count) throws Exception {
		JSONObject result = new JSONObject();
		result.put("count", count);
		return new JSONPEResourceResponse(result);
	}


	/**
	 * Maps each column's BPD-format name from Utils.toBPDFormat to its authored name, the same
	 * key-to-value direction as TasksQuery's parsed attribute map.
	 */
	private HashMap attributes(VWWorkBasketDefinition wbDef) throws VWException {
		HashMap atHashMap = new HashMap();
		VWWorkBasketColumnDefinition[] colDefs = wbDef.getWorkBasketColumnDefinitions();
		for(int i = 0; colDefs != null && i < colDefs.length; i++) {
			String name = colDefs[i].getAuthoredName();
			String nameBPDFormat = Utils.toBPDFormat(name);
			atHashMap.put(nameBPDFormat, name);
		}
		return atHashMap;
	}

}
