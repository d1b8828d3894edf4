/*
 * Answers a GET for a named task query by finding the work basket whose attribute record carries
 * that query name, and the solution if one is given. It then describes the basket and its columns
 * as JSON. onGet reads the path and request parameters and hands them to createOnGetJSONResponse,
 * which calls findWorkbasket and then attributesInfoOnBasket. The shared static maps link system
 * property names such as TKIID to their underlying fields, so basket columns and system properties
 * are kept apart. When no basket matches, or no solution is given, emptyResponse returns an error
 * status with an empty JSON body.
 */
package filenet.pe.rest.handlers;

import filenet.pe.rest.IPEResourceHandler;
import filenet.pe.rest.IPEResourceResponse;
import filenet.pe.rest.JSONPEResourceResponse;
import filenet.pe.rest.JSONUtils;
import filenet.pe.rest.PEResourceRequest;
import filenet.pe.rest.RESTConstants;
import filenet.pe.rest.Utils;
import filenet.vw.api.VWException;
import filenet.vw.api.VWIndexDefinition;
import filenet.vw.api.VWQueueDefinition;
import filenet.vw.api.VWSession;
import filenet.vw.api.VWWorkBasketColumnDefinition;
import filenet.vw.api.VWWorkBasketDefinition;
import filenet.vw.base.VWString;
import filenet.vw.base.logging.Logger;

import java.util.HashMap;
import java.util.Locale;
import java.util.Set;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.json.JSONArray;
import org.apache.commons.json.JSONException;
import org.apache.commons.json.JSONObject;

/**
 * Request handler whose static helpers (findWorkbasket, attributesInfoOnBasket, emptyResponse) are
 * protected so other handlers can build attribute lists the same way.
 */
public class QueryAttributes extends BaseHandler implements IPEResourceHandler {

	protected static final Logger logger = Logger.getLogger(RESTConstants.LOGGER_REST_HANDLER);
	protected static final String m_className = "QueryAttributes";
	protected static final VWString NOT_FOUND = new VWString(
    	    "filenet.pe.rest.handlers.queryAttributes.NotFound",
    	    "Either the query {0} or the solution {1} is not valid.");
	
    /**
     * Keyed by system property name, each value holds the underlying field name (for example
     * ACTIVATED to F_CreateTime) and a numeric type code.
     */
    protected static HashMap m_systemPropertiesType = new HashMap();
    /**
     * Reverse of m_systemPropertiesType, keyed by field name, so a column such as F_Subject can be
     * recognised as the PI_NAME system property.
     */
    private static HashMap m_systemFieldNames = new HashMap();
    static{
    	synchronized(m_systemPropertiesType){
    		// Fills the maps only while empty, so the five entries are never added twice.
    		if(m_systemPropertiesType.isEmpty()==true){
    			m_systemPropertiesType.put("PI_NAME", new peUtils.SystemPropertiesMap("F_Subject", 2));
    			m_systemPropertiesType.put("TAD_DISPLAY_NAME", new peUtils.SystemPropertiesMap("F_StepName", 2));
    		    m_systemPropertiesType.put("OWNER", new peUtils.SystemPropertiesMap("F_LockUser", 2));
    		    m_systemPropertiesType.put("ACTIVATED", new peUtils.SystemPropertiesMap("F_CreateTime", 16));
    		    m_systemPropertiesType.put("TKIID", new peUtils.SystemPropertiesMap("F_WobNum", 2));
    		    //setup reverse mapping from FileNet system field name to system property name
    		    Set<String> skeys = m_systemPropertiesType.keySet();
    		    // Builds the reverse map from the forward map just filled, so both maps always
    		    // hold the same five pairs.
    		    for(String k: skeys){
    		    	m_systemFieldNames.put(((peUtils.SystemPropertiesMap)m_systemPropertiesType.get(k)).getName(), k);
    		    }
    		}
    	}

    }
	
	@Override
	public IPEResourceResponse onGet(PEResourceRequest peResReq,
			VWSession session) throws Exception {
		String m_method = "onGet:"+peResReq.getRequestId();
		// With no federation path parameter the role-queue search of findWorkbasket is used.
		String federation = peResReq.getPathHelper().getParameter(Systems.FEDERATION);
		if (federation == null){
		    federation = Systems.ICMROLE;
		}
		logger.entering(m_className, m_method);
		String queryName = peResReq.getPathHelper().getParameter(TasksQuery.PARAM_QUERY);
		// The process app name serves as the solution, so a request without it gets a 400 from
		// emptyResponse.
		String processAppName = peResReq.getRequestParamOne(TasksQuery.PARAM_PROCESSAPPNAME, null);
		String solution = processAppName;
		try {
			Locale locale = session.getClientLocale();
			return createOnGetJSONResponse(queryName, locale, solution, federation, session);
		} catch (VWException e) {
			logger.error(m_className, m_method, e);
			throw e;
		} finally {
			logger.exiting(m_className, m_method);
		}


	}

	private JSONPEResourceResponse createOnGetJSONResponse(String queryName, Locale locale, String solution, String federation, VWSession session)
			throws Exception {
		Object[] wbAndQueue = findWorkbasket(queryName, solution, federation, session);
		// Checked before any JSON is built, so a query without a solution is refused even when a
		// basket matches by query name alone.
		if ((solution == null) || (wbAndQueue == null)) {
			// return an error status with an empty body
			return emptyResponse(solution);
		}
		VWWorkBasketDefinition wb = null;
		if (wbAndQueue != null){
			wb = (VWWorkBasketDefinition)wbAndQueue[0];
		}

		JSONObject basketJSON = new JSONObject();
		basketJSON.put("identifier", "name");
		basketJSON.put("query", queryName);
		basketJSON.put("displayName", wb!=null?wb.getName():"");
		basketJSON.put("description", wb!=null?wb.getDescription():"");
		basketJSON.put("kind", "ICM_TASK_QUERY");
		basketJSON.put("authorizationType", "INSTANCE_BASED");
		basketJSON.put("entityTypeName", "TASK");
		basketJSON.put("keyAttribute", "TASK.TKIID");


		JSONArray locales = new JSONArray();
		basketJSON.put("locales", locales);

		JSONArray atJSONArray = new JSONArray();
		if (wbAndQueue != null){
			// Passing null for the selected attributes asks for full metadata, including display
			// name, sortability and filterability of every column.
			atJSONArray = attributesInfoOnBasket((VWWorkBasketDefinition)wbAndQueue[0], (VWQueueDefinition)wbAndQueue[1], null);
		}
		basketJSON.put("items", atJSONArray);

		return new JSONPEResourceResponse(basketJSON);

	}
    /**
     * Maps the first field of each queue index to that index's name, keeping only fields that are
     * also basket columns; for example an index on F_Subject is kept only if the basket has an
     * F_Subject column.
     */
    protected static HashMap indexedFields(VWWorkBasketDefinition wbDef, VWQueueDefinition qDef) throws VWException{
        VWIndexDefinition indexDefs[] = qDef.getIndexes();
        HashMap iFields = new HashMap();
        for(int j=0; j<indexDefs.length; j++) {
        	String fieldNames[] = indexDefs[j].getFieldNames();
            if (fieldNames != null){
                //Is index column also defined in this work basket?
                VWWorkBasketColumnDefinition wbcolDef = wbDef.getWorkBasketColumnDefinition(fieldNames[0]);
                // Work object and workflow number indexes are matched ignoring case and are never
                // reported as sortable fields.
                if ((fieldNames[0].compareToIgnoreCase("F_WobNum")==0) || (fieldNames[0].compareToIgnoreCase("F_WorkflowNumber")==0)
                		|| (wbcolDef == null))
                	continue;
                String name = fieldNames[0];

               	iFields.put(name, indexDefs[j].getName());
            }
        }
        return iFields;
    }
	/**
	 * Lists basket columns first, then the system properties. A null selectedAttributes returns
	 * full metadata; otherwise only the named attributes are returned, without displayName,
	 * description, isSortable or isFilterable.
	 */
	protected static JSONArray attributesInfoOnBasket(VWWorkBasketDefinition wbDef, VWQueueDefinition qDef, HashMap selectedAttributes) throws VWException, JSONException {
	    VWWorkBasketColumnDefinition[] colDefs = wbDef.getWorkBasketColumnDefinitions();
		int count = (colDefs == null) ? 0 : colDefs.length;
		JSONArray atJSONArray = new JSONArray();
		boolean valueIsArray = false;
        HashMap iFields = indexedFields(wbDef, qDef);
		for (int i = 0; i < count; i++) {
			String name = colDefs[i].getAuthoredName();
			// Columns backing a system property are left out here so each appears only once, under
			// its system name.
			if (m_systemFieldNames.containsKey(name)){
				//skip system properties, which are handled after basket attributes
				continue;
			}

			//convert the authored name to BPD format
			String nameBPDFormat = Utils.toBPDFormat(name);
			// A selected attribute may be named in BPD format or by its authored name; either one
			// keeps the column.
			if(selectedAttributes != null && selectedAttributes.containsKey(nameBPDFormat) == false && selectedAttributes.containsKey(name) == false)
				continue;
			JSONObject atJSON = new JSONObject();
			atJSON.put("name",nameBPDFormat);
			Object nullObj = null;
			int typeN;
			if(selectedAttributes == null){ //only return these attributes if attribute info was not requested
				atJSON.put("displayName", colDefs[i].getPrompt());
				atJSON.put("description", nullObj);
			    // These three names are compared exactly and are neither sortable nor filterable;
			    // every other column is filterable.
			    if ((name.compareTo("F_CaseFolder") == 0) || (name.compareTo("F_CaseTask") == 0)
			    		|| (name.compareTo("F_WorkFlowNumber") == 0)) {
					atJSON.put("isSortable", false);
					atJSON.put("isFilterable", false);
				} else {
					// A column is sortable only when indexedFields found a queue index whose first
					// field is this authored name.
					Object indexName = iFields.get(name);
					if (indexName != null)
						atJSON.put("isSortable", true);
					else
						atJSON.put("isSortable", false);
					atJSON.put("isFilterable", true);
				}
			}
			typeN = colDefs[i].getType();
			String type = TasksQuery.convertTypeToWPSString(typeN);

			atJSON.put("type",type);
			// valueIsArray is set false before the loop, so every basket column is reported as not
			// an array.
			atJSON.put("isArray", JSONUtils.convertObject2JSONValue(Boolean.valueOf(valueIsArray), false));
			atJSON.put("content", nullObj);
			atJSON.put("sourceAttribute", colDefs[i].getName());
			atJSON.put("sourceQueryTableIdentifier", nullObj);
			JSONUtils.addNonNullToJSONArray(atJSONArray, atJSON);
		}

		// build the system properties
		JSONObject atJSON;
		// System properties follow a fixed order: TKIID, TAD_DISPLAY_NAME, PI_NAME, OWNER,
		// ACTIVATED.
		atJSON = addSystemField(wbDef, "TKIID", "TKIID", "ID", false, true, iFields, selectedAttributes);
		JSONUtils.addNonNullToJSONArray(atJSONArray, atJSON);
		atJSON = addSystemField(wbDef, "TAD_DISPLAY_NAME", "F_StepName", "STRING", true, true, iFields, selectedAttributes);
		JSONUtils.addNonNullToJSONArray(atJSONArray, atJSON);
		atJSON = addSystemField(wbDef, "PI_NAME", "F_Subject", "STRING", true, true, iFields, selectedAttributes);
		JSONUtils.addNonNullToJSONArray(atJSONArray, atJSON);
		atJSON = addSystemField(wbDef, "OWNER", "F_LockUser", "STRING", false, false, iFields, selectedAttributes);
		JSONUtils.addNonNullToJSONArray(atJSONArray, atJSON);
		atJSON = addSystemField(wbDef, "ACTIVATED", "F_CreateTime", "TIMESTAMP", true, true, iFields, selectedAttributes);
		JSONUtils.addNonNullToJSONArray(atJSONArray, atJSON);
		return atJSONArray;

	}

	/**
	 * Builds one system property entry, or returns null when the caller selected other attributes
	 * or the basket lacks the backing column.
	 */
	private static JSONObject addSystemField(VWWorkBasketDefinition wbDef, String attributeName, String fieldName, String fieldType, boolean isSortable, boolean isFilterable
			, HashMap indexFields, HashMap selectedAttributes) throws VWException, JSONException{
		JSONObject atJSON = null;
		if((selectedAttributes != null) && (selectedAttributes.containsKey(attributeName) == false))
			return null;
	    if((selectedAttributes != null) && (selectedAttributes.containsKey(attributeName) == false))
			return null;
		VWWorkBasketColumnDefinition colDef = null;
		// For a mapped property the field name comes from m_systemPropertiesType rather than the
		// argument, and that field must be a column of the basket.
		if(m_systemPropertiesType.containsKey(attributeName)){
			fieldName = ((peUtils.SystemPropertiesMap) m_systemPropertiesType.get(attributeName)).getName();
			colDef = wbDef.getWorkBasketColumnDefinition(fieldName);
			if(colDef == null)
				return null;//this attribute does not exist on this basket
		}
		atJSON = new JSONObject();
		atJSON.put("name", attributeName);
		atJSON.put("type", fieldType);
		atJSON.put("isArray", JSONUtils.convertObject2JSONValue(Boolean.valueOf(false), false));
		// TAD_DISPLAY_NAME maps to TASK_DESC.DISPLAY_NAME; any other property maps to TASK plus
		// its name, for example TASK.OWNER.
		if(attributeName.compareTo("TAD_DISPLAY_NAME")==0)
			atJSON.put("content", "TASK_DESC." + "DISPLAY_NAME");
		else
			atJSON.put("content", "TASK." + attributeName);
		atJSON.put("sourceAttribute", attributeName);
		Object nullObj = null;
		atJSON.put("sourceQueryTableIdentifier", nullObj);

		if(selectedAttributes == null){
			atJSON.put("displayName", colDef.getPrompt());
			atJSON.put("description", nullObj);
			// Sorting needs both the caller's flag and an index on the field; OWNER is passed
			// false, so it is never sortable even when indexed.
			if(isSortable && (indexFields.containsKey(fieldName)==true) )
				atJSON.put("isSortable", true);
			else
				atJSON.put("isSortable", false);
			atJSON.put("isFilterable", isFilterable);
		}
		return atJSON;
	}

	/**
	 * True when some index definition has colName, compared with case, as its first field; later
	 * fields of an index are not checked.
	 */
	private static boolean isIndexed(String colName,
			VWIndexDefinition[] indexDefs) {
		for (int j = 0; j < indexDefs.length; j++) {
			String fieldNames[] = indexDefs[j].getFieldNames();
            if (fieldNames != null){
                if (colName.compareTo(fieldNames[0]) == 0){
                	return true;
                }
            }
		}
		return false;
	}

	/**
	 * Returns the first matching basket together with its queue as a two-element array, or null
	 * when none matches.
	 */
	protected static Object[] findWorkbasket(String queryName, String solution, String federation, VWSession session)
			throws Exception {
	    String method = "findWorkbasket";
	    try {
			VWQueueDefinition[] qDefs = session.fetchSystemConfiguration().getQueueDefinitions();
			for (int i = 0; ((qDefs != null) && (i < qDefs.length)); i++) {
				// For the role federation only queues of type 1 that are not connector queues are
				// searched.
				if (federation.compareToIgnoreCase(Systems.ICMROLE) == 0){
				    if ((qDefs[i].getQueueType() != 1) || qDefs[i].getIsConnectorQueue()){
				    	continue;
				    }
				}else if (federation.compareToIgnoreCase(Systems.ICMPERSONAL) == 0){
				    // For the personal federation only the type 2 queue named Inbox is searched;
				    // any other federation value searches every queue.
				    if ((qDefs[i].getQueueType() != 2) || (qDefs[i].getName().compareTo("Inbox")!=0)){
				    	continue;
				    }
				}

				VWWorkBasketDefinition[] wbDefs = qDefs[i].getWorkBasketDefinitions();
				for (int k = 0; ((wbDefs != null) && (k < wbDefs.length)); k++) {
					// The basket's query name attribute must equal queryName exactly.
					Object value = wbDefs[k].getAttributeInfo().getFieldValue(Systems.ONEBPMQUERY);
					if ((value != null) && (queryName.compareTo((String)value) == 0)) {
						// Without a solution the first basket with that query name is returned;
						// with one, its solution attribute must also match.
						if (solution == null){
							// solution not specified, and the query name match
							return new Object[] {wbDefs[k], qDefs[i]};
						}

						Object valueSolution = wbDefs[k].getAttributeInfo().getFieldValue(Systems.ONEBPMSOLUTION);
						if ((valueSolution != null)
								&& (solution.compareTo((String)valueSolution) == 0)){
							return new Object[] {wbDefs[k], qDefs[i]};
						}

					}
				}
			}
	    }catch (Exception e) {
	       // Failures from the configuration lookup are logged as warnings and passed on to the
	       // caller.
	       logger.warn(m_className, method, e);
	       throw e;
	    }
	    return null;
	}

	protected static JSONPEResourceResponse emptyResponse(String solution)  {
		// build an error response with an empty body
		String m_method = "emptyResponse";
		logger.severe(m_className,m_method, "solution=" + solution);
		JSONObject obj = new JSONObject();

		// A missing solution gives 400 Bad Request; a solution with no matching basket gives 404
		// Not Found.
		int status = HttpServletResponse.SC_OK;
		if (solution == null){
			// this is invalid request, no solution name specified
			status = HttpServletResponse.SC_BAD_REQUEST;
		}
		else status =  HttpServletResponse.SC_NOT_FOUND;

		// The status is given to the constructor and set again, so both carry the same value.
		JSONPEResourceResponse response = new JSONPEResourceResponse(status, obj);
		response.setStatus(status);
		return response;
	}


}
