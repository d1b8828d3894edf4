package filenet.pe.rest.handlers;

import filenet.pe.rest.IPEResourceHandler;
import filenet.pe.rest.IPEResourceResponse;
import filenet.pe.rest.JSONPEResourceResponse;
import filenet.pe.rest.PEResourceRequest;
import filenet.pe.rest.RESTConstants;
import filenet.vw.api.VWException;
import filenet.vw.api.VWQueueDefinition;
import filenet.vw.api.VWSession;
import filenet.vw.api.VWWorkBasketDefinition;
import filenet.vw.base.logging.Logger;

import java.util.ArrayList;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.json.JSONArray;
import org.apache.commons.json.JSONException;
import org.apache.commons.json.JSONObject;

/**
 * REST API that lists the task queries defined on work baskets
 */
@SuppressWarnings("restriction")
public class TasksQueries extends BaseHandler implements IPEResourceHandler {

	// Loggers
	/** logger */
	protected static final Logger logger = Logger
			.getLogger(RESTConstants.LOGGER_REST_HANDLER);

	/** Class name string for tracing */
	protected static final String m_className = "TasksQueries";

	public TasksQueries() {
		super();
	}

	/**
	 * HTTP GET Operation to be implemented by the handler. Description on
	 * handleGet in
	 * {@link IPEResourceHandler#onGet(PEResourceRequest, VWSession)}
	 * 
	 * @see IPEResourceHandler#onGet(PEResourceRequest, VWSession)
	 */
	public IPEResourceResponse onGet(PEResourceRequest peResReq, VWSession session) throws Exception {

		String m_method = "onGet:" + peResReq.getRequestId();

		// get the federation id from the path
		String federation = peResReq.getPathHelper().getParameter(Systems.FEDERATION);

		// default to role baskets
		if (federation == null) {
			// Without a federation, role queues are searched.
			federation = Systems.ICMROLE;
		}
		logger.entering(m_className, m_method + "federation: " + federation);

		try {
			// try to find the work basket with the given solution parameter

			String solution = peResReq.getRequestParamOne(TasksQuery.PARAM_PROCESSAPPNAME, null);

			Object[] queryTables = findInbaskets(session, solution, federation);
			// No solution gives 400. A solution with no matching basket gives 404. Both return an
			// empty JSON object.
			if (solution == null || queryTables.length < 1) {
				// missing solution is a bad request, no matching basket is not found
                logger.severe(m_className, m_method, "solution=" + solution);
				JSONObject obj = new JSONObject();
				int status = HttpServletResponse.SC_OK;
				if (solution == null) {
					status = HttpServletResponse.SC_BAD_REQUEST;
				} else {
					status = HttpServletResponse.SC_NOT_FOUND;
				}
				JSONPEResourceResponse response = new JSONPEResourceResponse(status, obj);
				response.setStatus(status);
				return response;
			}

			return createOnGetJSONResponse(peResReq, queryTables);

		} catch (VWException e) {
			logger.error(m_className, m_method, e);
			// The exception is wrapped so it is rethrown as a VWException after logging. The
			// finally block still logs exit.
			throw new VWException(e);
		} finally {
			logger.exiting(m_className, m_method);
		}
	}

	private Object[] findInbaskets(VWSession session, String solution,
			String federation) throws Exception {
		ArrayList arQueryTables = new ArrayList();

		VWQueueDefinition[] qDefs = session.fetchSystemConfiguration().getQueueDefinitions();
		for (int i = 0; qDefs != null && i < qDefs.length; i++) {
			// check that the federation matches the queue type
			if ((federation.compareToIgnoreCase(Systems.ICMROLE) == 0) &&
                 (qDefs[i].getQueueType() != 1 ||
                  qDefs[i].getIsConnectorQueue()) ) {
				// a role based query needs to be a queue of type 1 and not be
				// a connector queue
				continue;
			}
			// For personal baskets only the queue named exactly "Inbox" (case-sensitive) of type 2
			// qualifies.
			if ((federation.compareToIgnoreCase(Systems.ICMPERSONAL) == 0) &&
                 (qDefs[i].getQueueType() != 2 ||
                  qDefs[i].getName().compareTo("Inbox") != 0)) {
				// a personal based query needs to be a queue of type 2 and the
				// inbox
				continue;
			}

			VWWorkBasketDefinition[] wbDefs = qDefs[i].getWorkBasketDefinitions();

			for (int k = 0; wbDefs != null && k < wbDefs.length; k++) {

				// Only baskets carrying a OneBPMQuery attribute are task queries.
				Object value = wbDefs[k].getAttributeInfo().getFieldValue(Systems.ONEBPMQUERY);
				if (value != null) {
					// see if a solution was specified by the user
					if (solution != null) {
						Object valueSolution = wbDefs[k].getAttributeInfo().getFieldValue(Systems.ONEBPMSOLUTION);
						// The solution must equal the basket's OneBPMSolution exactly, including
						// case. Baskets without that attribute never match.
						if ((valueSolution != null)
								&& (solution.compareTo((String) valueSolution) == 0)) {
							arQueryTables.add(wbDefs[k]);
						}
					} else {
						arQueryTables.add(wbDefs[k]);
					}
				}
			}
		}
		return arQueryTables.toArray();
	}

	private JSONPEResourceResponse createOnGetJSONResponse(
			PEResourceRequest peResReq, Object[] queryTables)
			throws VWException, JSONException {

		JSONObject result = new JSONObject();
		result.put("identifier", "name");

		JSONArray basketsJSONArray = new JSONArray();

		for (int i = 0; queryTables != null && i < queryTables.length; i++) {
			JSONObject basketJSON = new JSONObject();

			VWWorkBasketDefinition wbDef = (VWWorkBasketDefinition) queryTables[i];

			// The query name is the OneBPMQuery attribute value, which is also the identifier
			// field declared above.
			basketJSON.put("name", wbDef.getAttributeInfo().getFieldValue(Systems.ONEBPMQUERY));
			basketJSON.put("displayName", wbDef.getName());

			basketJSON.put("description", wbDef.getDescription());

			basketJSON.put("kind", "ICM_TASK_QUERY");
			basketJSON.put("authorizationType", "INSTANCE_BASED");
			basketJSON.put("entityTypeName", "TASK");
			basketJSON.put("keyAttribute", "TASK.TKIID");
			JSONArray locales = new JSONArray();
			basketJSON.put("locales", locales);

			basketsJSONArray.add(basketJSON);
		}

		result.put("items", basketsJSONArray);

		return new JSONPEResourceResponse(result);
	}
}
