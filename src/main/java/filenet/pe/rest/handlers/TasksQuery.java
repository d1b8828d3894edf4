/*
 * Serves one page of tasks from the queue behind a named work basket as JSON. onGet reads the
 * paging, filter, sort and attribute parameters and resolves the work basket and queue through
 * QueryAttributes.findWorkbasket. It then narrows the filter by federation and interaction filter,
 * and rewrites the filter text through replaceTSAndOthers into queue field names and literals.
 * checkSortAttributes picks a queue index to sort by. createOnGetJSONResponse walks the query
 * results, skipping offset elements and emitting up to size items, each with every work basket
 * column or only the selected attributes.
 */
package filenet.pe.rest.handlers;

import filenet.pe.rest.IPEResourceHandler;
import filenet.pe.rest.IPEResourceResponse;
import filenet.pe.rest.JSONPEResourceResponse;
import filenet.pe.rest.JSONUtils;
import filenet.pe.rest.PEResourceRequest;
import filenet.pe.rest.RESTConstants;
import filenet.pe.rest.Utils;
import filenet.vw.api.VWIndexDefinition;
import filenet.vw.api.VWParticipant;
import filenet.vw.api.VWQueue;
import filenet.vw.api.VWQueueDefinition;
import filenet.vw.api.VWQueueElement;
import filenet.vw.api.VWQueueQuery;
import filenet.vw.api.VWSession;
import filenet.vw.api.VWWorkBasketColumnDefinition;
import filenet.vw.api.VWWorkBasketDefinition;
import filenet.vw.base.logging.Logger;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.commons.json.JSONArray;
import org.apache.commons.json.JSONObject;

/**
 * Handles GET requests that return the tasks of a work basket queue.
 *
 * Optional request parameters: size, offset, interactionFilter, query, selectedAttributes,
 * queryFilter, sortAttributes, processAppName.
 */
public class TasksQuery extends BaseHandler implements IPEResourceHandler
{
	protected final static Logger logger = Logger.getLogger(RESTConstants.LOGGER_REST_HANDLER);
	protected final static String m_className = "TasksQuery";
	
	// Request parameters   	
	public final static String PARAM_SIZE = "size";													
	public final static String PARAM_INTERACTIONFILTER = "interactionFilter";						
	public final static String PARAM_QUERY = "query";							
	public final static String PARAM_SELECTEDATTRIBUTES = "selectedAttributes";						
	/**
	 * Accepted values of the interactionFilter parameter, compared case-insensitively in onGet;
	 * BROWSE_ALL is used when the parameter is absent.
	 */
	public final static String WORK_ON = "WORK_ON";
	public final static String ASSESS_AVAILABLE = "ASSESS_AVAILABLE";
	public final static String ASSESS_AND_WORK_ON = "ASSESS_AND_WORK_ON";
	public final static String BROWSE_ALL = "BROWSE_ALL";
	public final static String PARAM_QUERYFILTER = "queryFilter";
	public final static String PARAM_SORTATTRIBUTES = "sortAttributes";
	public final static String PARAM_PROCESSAPPNAME = "processAppName";
	public final static String PARAM_OFFSET = "offset";
	
	@Override
	public IPEResourceResponse onGet(PEResourceRequest peResReq, VWSession session) throws Exception {
		
		// The request id is part of the method label, so the entering, error and exiting log lines
		// of one request can be matched up.
		String m_method = "onGet:" + peResReq.getRequestId();
		logger.entering(m_className, m_method);

		// The query name taken from the path is passed as the fallback for the query request
		// parameter.
		String queryName = peResReq.getPathHelper().getParameter(PARAM_QUERY);
		queryName = peResReq.getRequestParamOne(PARAM_QUERY, queryName);
		try {
			logger.entering(m_className, m_method);
			// size falls back to 50 and offset to 0; a non-numeric value makes Integer.parseInt
			// throw NumberFormatException, which the catch below logs and rethrows.
			int pageSize = Integer.parseInt(peResReq.getRequestParamOne(PARAM_SIZE,"50")); 
			String orderBy = peResReq.getRequestParamOne(PARAM_SORTATTRIBUTES,null);
			String interactionFilter = peResReq.getRequestParamOne(PARAM_INTERACTIONFILTER,BROWSE_ALL);
			String federation = peResReq.getPathHelper().getParameter(Systems.FEDERATION);
			String queryFilter = peResReq.getRequestParamOne(PARAM_QUERYFILTER, null);
			
			String solution = peResReq.getRequestParamOne(PARAM_PROCESSAPPNAME, null);
			
			int offset = Integer.parseInt(peResReq.getRequestParamOne(PARAM_OFFSET,"0")); 
			String selectedAttributes = peResReq.getRequestParamOne(PARAM_SELECTEDATTRIBUTES,null); //attribute1,attribute2,...
			
			// Element 0 is the work basket definition and element 1 the queue definition, as the
			// casts below read them; with no processAppName or no work basket found, the caller
			// gets QueryAttributes.emptyResponse instead of a task list.
			Object[] wbAndQueue = QueryAttributes.findWorkbasket( queryName, solution, federation, session );
			if(solution == null || wbAndQueue == null)
				return QueryAttributes.emptyResponse(solution);
			
			// Added at createQuery to the flag that checkSortAttributes returns, giving 1 or 1
			// plus the descending flag.
			int queryFlags = 1;
			boolean callFetch = true;
			// Role federation: WORK_ON and any unknown filter fetch nothing, BROWSE_ALL keeps the
			// filter as given, and both ASSESS values restrict to unlocked work. Federations other
			// than role and personal fetch with the filter unchanged.
			if ( federation != null && federation.compareToIgnoreCase(Systems.ICMROLE) == 0 ) {
				if(interactionFilter.compareToIgnoreCase(WORK_ON) == 0){
					callFetch = false;
				}else if(interactionFilter.compareToIgnoreCase(BROWSE_ALL) == 0
						|| interactionFilter.compareToIgnoreCase(ASSESS_AND_WORK_ON) == 0 
						|| interactionFilter.compareToIgnoreCase(ASSESS_AVAILABLE) == 0)
				{
					if(interactionFilter.compareToIgnoreCase(BROWSE_ALL) == 0 ){
						//do nothing
					} else{
						// For example, a filter "Priority > 2" becomes "(Priority > 2) AND
						// (F_Locked = 0)", and no filter becomes "(F_Locked = 0)".
						queryFilter = (queryFilter != null)? "(" + queryFilter + ") AND (F_Locked = 0)" : "(F_Locked = 0)";
					}					
				}else{
					callFetch = false;
				}
				
			} else if ( federation != null && federation.compareToIgnoreCase(Systems.ICMPERSONAL) == 0 ) {
				// Personal federation: ASSESS_AVAILABLE and unknown filters fetch nothing; the
				// other three values keep only tasks whose SolutionIdentifier matches this process
				// app.
				if(interactionFilter.compareToIgnoreCase(ASSESS_AVAILABLE) == 0){
					callFetch = false;
				}else if(interactionFilter.compareToIgnoreCase(BROWSE_ALL) == 0 
						|| interactionFilter.compareToIgnoreCase(ASSESS_AND_WORK_ON) == 0
						|| interactionFilter.compareToIgnoreCase(WORK_ON) == 0)
				{
					queryFilter = getInboxQueryFilter(queryFilter, wbAndQueue == null? null : (VWWorkBasketDefinition)wbAndQueue[0],solution);
				}else
					callFetch = false;
			} 
			
			// Null when no selectedAttributes were sent; both the filter rewrite and the item
			// builder read null as "no attribute renaming, use all work basket columns".
			HashMap atHashMap = parseAttributes(selectedAttributes);

			
			VWQueueDefinition qDef = wbAndQueue != null ? (VWQueueDefinition) wbAndQueue[1]: null;
			VWWorkBasketDefinition wbDef = wbAndQueue != null ? (VWWorkBasketDefinition) wbAndQueue[0]: null;
			VWQueueQuery queueQuery = null;
			if(callFetch && wbAndQueue != null) {
				
				
				// The filter is trimmed before rewriting; a null filter stays null and is passed
				// as such to createQuery.
				String queryfilterString = replaceTSAndOthers(queryFilter != null ? queryFilter.trim() : null, session, atHashMap);
							

				VWQueue q = session.getQueue(qDef.getName());
				Object[] sort = checkSortAttributes(orderBy, qDef, atHashMap);
				// The buffer covers offset plus size because the offset elements are read and then
				// dropped in createOnGetJSONResponse; for example, size 50 and offset 100 give a
				// buffer of 150.
				q.setBufferSize(pageSize + offset);
				// sort[0] is the chosen index name, or null when no sort attribute matched an
				// index; sort[1] is 0 or the descending flag.
				queueQuery = q.createQuery((String)sort[0], null, null,  queryFlags + ((Integer)sort[1]).intValue(), queryfilterString, new Object[0], 3 );
				
			}
			// When callFetch is false, queueQuery is still null and the response carries attribute
			// info with an empty items array.
			return createOnGetJSONResponse(peResReq, queryName, solution, session, wbDef, qDef, queueQuery, offset, pageSize, atHashMap);

		} catch( Exception e ) {
			logger.error(m_className, m_method, e );
			throw e;
		}
		finally
		{
			logger.exiting(m_className, m_method);
		}
	}
	
	/**
	 * Builds the JSON body: the query name, entity type TASK, the identifier key TASK.TKIID,
	 * attributeInfo describing the returned columns, and items built from the queue query.
	 */
	private JSONPEResourceResponse createOnGetJSONResponse(
			PEResourceRequest peResReq, String queryName, 
			String solution, VWSession session, VWWorkBasketDefinition wbDef, VWQueueDefinition qDef, 
			VWQueueQuery queueQuery, int offset, int pageSize, HashMap atHashMap) throws Exception {
		
		JSONObject result = new JSONObject();
		result.put("query", queryName);
		result.put("entityTypeName", "TASK");
		result.put("identifier", "TASK.TKIID");
		JSONArray atJSONArray = new JSONArray();
		if(wbDef != null && qDef != null)
			atJSONArray = QueryAttributes.attributesInfoOnBasket(wbDef, qDef, atHashMap);
		result.put("attributeInfo", atJSONArray);
		if(queueQuery == null) {
			result.put("items", new JSONArray());
			return new JSONPEResourceResponse(result);
		}
		String qName = qDef.getName();
		String cp = session.getConnectionPointName();
		String objectStore = session.getObjectStoreSymbolicName();
		String currentUser = "";
		// The Inbox user name is looked up once here, because every element's F_LockUser value in
		// the Inbox is reported as the current user.
		if(qName.compareTo("Inbox") == 0) {
			currentUser = session.convertIdToUserName( (int)session.getCurrentUserSecId() );
		}
		JSONArray qeJSONArray = new JSONArray();
		int skipped = 0;
		int numberReturned = 0;
		// Reading stops after size items even if more elements remain; the first offset elements
		// are consumed and skipped, so paging is done here, not in the query.
		while( queueQuery.hasNext() && numberReturned < pageSize ) {
			VWQueueElement qe = (VWQueueElement) queueQuery.next();
			if(skipped < offset){
				skipped++;
				continue;
			}
			numberReturned++;
			JSONObject qeJSON = new JSONObject();
			// The task id joins work object number, queue, connection point, object store and
			// solution with colons, for example "<wobnum>:Inbox:CP1:OS1:MyApp".
			qeJSON.put("TASK.TKIID", qe.getWorkObjectNumber() + ":" + qName + ":" + cp + ":" + objectStore + ":" + solution);
			// Without selected attributes, every work basket column is emitted under its own name,
			// except the two work-number columns tested below.
			if(atHashMap == null) {
				VWWorkBasketColumnDefinition[] wbColDefs = wbDef.getWorkBasketColumnDefinitions();
				for(int i = 0; wbColDefs != null && i < wbColDefs.length; i++) {
					String colName = wbColDefs[i].getName();
					if(colName == null)
						continue;
					if( colName.compareToIgnoreCase("F_WobNum") == 0 || 
						colName.compareToIgnoreCase("F_WorkflowNumber") == 0 )
						continue;
					String name = colName;
					Object value = qe.getDataField(name).getValue();
					qeJSON.put(name, JSONUtils.convertObject2JSONValue(value, false));
				}
			} else {
				for(Iterator iterator = atHashMap.entrySet().iterator(); iterator.hasNext(); ) {
					Map.Entry entry = (Map.Entry)iterator.next();
					String nameBPDFormat = (String)entry.getKey();
					String name = Utils.fromBPDFormat(nameBPDFormat);
					Object value = null;
					// Value lookup order: a queue field of that name, then the synthetic TKIID,
					// then a known system property mapped to its field. Any other name, or a
					// system property whose field is not a work basket column, is emitted as a
					// null value.
					if(qDef.getField(name) != null) {
						value = qe.getFieldValue(name);
					} else if(nameBPDFormat.compareTo("TKIID") == 0) {
						value = qe.getWorkObjectNumber() + ":" + qName + ":" + cp + ":" + objectStore + ":" + solution;
					} else if(QueryAttributes.m_systemPropertiesType != null && QueryAttributes.m_systemPropertiesType.containsKey(nameBPDFormat)) {
						String fieldName = ((peUtils.SystemPropertiesMap)QueryAttributes.m_systemPropertiesType.get(nameBPDFormat)).getName();
						if(wbDef.getWorkBasketColumnDefinition(fieldName) != null)
							if(fieldName.compareTo("F_LockUser") == 0)
							{
								// Inbox elements report the current user. Other queues report the
								// locking participant's name, or an empty string when there is no
								// lock holder or the name is null or USER_NONE.
								if(qName.compareTo("Inbox") == 0){
									value = currentUser;
								} else{
									VWParticipant lockedUser = qe.getLockedUserPx();
									value = "";
									if(lockedUser != null)
									{
										value = lockedUser.getParticipantName();
										if(value == null || value.equals(peUtils.USER_NONE))
											value = "";
									}
									
								}
							} else
								value = qe.getFieldValue(fieldName);
					}
					qeJSON.put(nameBPDFormat, JSONUtils.convertObject2JSONValue(value, false));
				}
			}
			qeJSONArray.add(qeJSON);
		}
		result.put("items", qeJSONArray);
		return new JSONPEResourceResponse(result);
	}

	/**
	 * Maps a numeric field type code to a type name string. Codes 2 and 512 both give "STRING",
	 * and any unlisted code falls back to lowercase "string".
	 */
	protected static String convertTypeToWPSString(int type) {

		switch (type) {
		case 1:
			return "NUMBER";
		case 2:
		case 512:
			return "STRING";
		case 4:
			return "BOOLEAN";
		case 8:
			return "DECIMAL";
		case 16:
			return "TIMESTAMP";
		}
		return "string";
	}
	
	/**
	 * Splits a comma-separated attribute list into trimmed BPD-format names mapped to field names
	 * from Utils.fromBPDFormat; a repeated name keeps one entry, and a null or empty list returns
	 * null rather than an empty map.
	 */
	private static HashMap parseAttributes(String selectedAttributes) {
		HashMap atMap = new HashMap();
		if(selectedAttributes == null || selectedAttributes.length() == 0)
			return null;
		String[] tokens = selectedAttributes.split(",");
		for(int i = 0; tokens != null && i < tokens.length; i++) {
			String name = tokens[i].trim();
			String realName = Utils.fromBPDFormat(name);
			atMap.put(name, realName);
		}
		return atMap;
	}

	/** 
	 * for query filter
	 * replace "TS('20060320T14:14:00.123Z')" with seconds
	 * replace "ID('1234ABf')" with wobnum 
	 * replace "fieldname = true" with fieldname = 1
	 * 
	 * @param queryFilter - input filter string
	 * @return - new queryFilter String with TS replaced with seconds and others replaced
	 * 	- replace BPD format string to field name
	 */
	protected static String replaceTSAndOthers(String queryFilter, VWSession session, HashMap atHashMap) throws Exception{
		String method = "replaceTSAndOthers";
		if(queryFilter == null)
			return null;
		try{
			// Order matters: replaceID first turns TKIID into F_WobNum and ID literals into hex.
			// Then system property names and BPD names become field names. Only then are TS and
			// boolean literals converted.
			queryFilter = replaceID(queryFilter, session);
			queryFilter = replaceSystemFields(queryFilter);
			queryFilter = replaceBPDFormat(queryFilter, atHashMap);
			
			// Each pass finds one TS literal, trying four spacing variants, and replaces the whole
			// TS(...) call; the loop ends when none of the variants is found.
			int start = 0;
			while(true) {
				start = queryFilter.indexOf("TS ( '");
				if(start <= 0) {	//can not find it, try different string
					start = queryFilter.indexOf("TS( '");
				}
				if(start <= 0) {	//can not find it, try different string
					start = queryFilter.indexOf("TS ('");
				}
				if(start <= 0) {	//can not find it, try different string
					start = queryFilter.indexOf("TS('");
				}
				
				if(start <= 0)		//there is no more "TS('20070720T9:12:34Z')" string found
					break;

				int startOfTimeString = queryFilter.indexOf("'", start);
				int endOfTimeString = queryFilter.indexOf("'", startOfTimeString + 1);
				// convertTSOp receives the quoted text including both quotes, for example
				// "'20060320T14:14:00.123Z'", and returns seconds since the epoch.
				String ts = convertTSOp(queryFilter.substring(startOfTimeString,endOfTimeString+1));
				int remove = queryFilter.indexOf(")",endOfTimeString);
				// Everything from the T of TS through the closing parenthesis is replaced, so
				// "F_StartTime > TS('...')" becomes "F_StartTime > " followed by the seconds.
				queryFilter = queryFilter.substring(0,start) + ts + queryFilter.substring(remove + 1);
			}

			while(true) {
				int booleanStart = 0;
				// Only an equals sign followed by one space and TRUE/FALSE in all upper or all
				// lower case is recognised.
				booleanStart = queryFilter.indexOf("= TRUE");
				if(booleanStart <= 0) {	//can not find it, try different string
					booleanStart = queryFilter.indexOf("= FALSE");
				} 
				if(booleanStart <= 0) {	//can not find it, try different string
					booleanStart = queryFilter.indexOf("= true");
				} 
				if(booleanStart <= 0) {	//can not find it, try different string
					booleanStart = queryFilter.indexOf("= false");
				} 
				if(booleanStart <= 0) {	//can not find it, we are done.
					break;
				}
				int startOfBooleanString = queryFilter.indexOf("=",booleanStart);
				// the value is the word that follows "= "
				int endOfBooleanString = startOfBooleanString + 2;
				while (endOfBooleanString < queryFilter.length() && Character.isLetter(queryFilter.charAt(endOfBooleanString)))
					endOfBooleanString++;
				String bValue = convertBooleanOp(queryFilter.substring(startOfBooleanString+1, endOfBooleanString).trim());
				// The text up to and including the equals sign is kept, and the space and word are
				// replaced, so "IsDone = TRUE AND x" becomes "IsDone =1 AND x".
				queryFilter = queryFilter.substring(0, booleanStart + 1) + bValue + queryFilter.substring(endOfBooleanString);
			}
			return queryFilter;
		}catch(Exception e) {
			logger.warning(m_className, method + " " + queryFilter, e.getMessage());
			throw e;
		}
	}
	
	
	/** 
	 * for query filter
	 * replace "ID('1234ABf')" with wobnum 
	 * 
	 * @param queryFilter - input filter string
	 * @return - new queryFilter String with ID replaced
	 */
	private static String replaceID(String queryFilter, VWSession session) throws Exception {
		String method = "replaceID";
		if(queryFilter == null)
			return null;
		// Every occurrence of TKIID is renamed, also inside longer names, before the ID literals
		// are searched.
		queryFilter = queryFilter.replaceAll("TKIID", "F_WobNum" );
		try{			
			int start = 0;
			while(true) {
				start = queryFilter.indexOf("ID ( '");
				if(start <= 0) {	//can not find it, try different string
					start = queryFilter.indexOf("ID( '");
				}
				if(start <= 0) {	//can not find it, try different string
					start = queryFilter.indexOf("ID ('");
				}
				if(start <= 0) {	//can not find it, try different string
					start = queryFilter.indexOf("ID('");
				}
				if(start <= 0)		//there is no more "ID('1234ABF')" string found
					break;

				// As with TS, the quoted id including its quotes goes to convertIDOp, and the
				// ID(...) call through its closing parenthesis is replaced by the result.
				int startOfIDString = queryFilter.indexOf("'", start);
				int endOfIDString = queryFilter.indexOf("'", startOfIDString+1);
				String ts = convertIDOp(queryFilter.substring(startOfIDString,endOfIDString+1), session);
				int remove = queryFilter.indexOf(")",endOfIDString);
				queryFilter = queryFilter.substring(0,start) + ts + queryFilter.substring(remove + 1);
			}	//end of while(true)

			return queryFilter;
		}catch(Exception e) {
			logger.warning(m_className, method + " " + queryFilter, e.getMessage());
			throw e;
		}
	}

	/**
	 * convert ID string to hex number
	 * @param idString - should be '22112233'
	 * @return validate string
	 */
	private static String convertIDOp(String idString, VWSession session) {
		String method = "convertIDOp";
		String outString = idString; 

		try {
			// Keeps the opening quote plus the next 32 characters and re-closes the quote.
			// Database type 3 gets an x prefix on the quoted value, and type 1 gets 0x with the
			// quotes removed. Any other type, or an exception such as a shorter string, leaves the
			// input unchanged.
			String wobString = idString.substring(0,33) + "'";
			int dbType = session.getDatabaseType();
			// the hex literal form depends on the database type
			if (dbType == 3) {
				outString = "x" + wobString;
			} else if(dbType == 1){
				outString = "0x" + wobString.substring(1,wobString.length()-1);
			}
		} catch(Exception e) {
			logger.warning(m_className, method, "exception for convert ID " + idString + " " + e.getMessage());
		}

		return outString;
	}
	/**
	 * replace system fields that are known to us, we need to map the system property name to its field name
	 * @param queryFilter
	 * @return
	 */
	private static String replaceSystemFields(String queryFilter) {
		if(queryFilter == null)
			return null;
		// Each system property key is used as a regular expression by replaceAll and is replaced
		// everywhere it occurs with the mapped field name.
		Set<String> skeys = QueryAttributes.m_systemPropertiesType.keySet();
		String k;
		for(Iterator iterator = skeys.iterator(); iterator.hasNext(); ) {
			k = (String)iterator.next();
			String fieldName = ((peUtils.SystemPropertiesMap)QueryAttributes.m_systemPropertiesType.get(k)).getName();
			queryFilter = queryFilter.replaceAll(k, fieldName);
		}
		return queryFilter;
	}
	
	/**
	 * For queryfilter, replace BPD format string with authored name
	 * @param inString
	 * @param atHashMap
	 * @return
	 */
	private static String replaceBPDFormat(String inString, HashMap atHashMap) {
		if(inString == null)
			return null;
		if(atHashMap == null)
			return inString;
		Set skeys = atHashMap.keySet();
		String k;
		for(Iterator iterator = skeys.iterator(); iterator.hasNext(); ) {
			k = (String)iterator.next();
			String realName = (String) atHashMap.get(k);
			// Unlike replaceSystemFields, this is a literal replacement of each BPD-format name
			// with its field name, applied in the map's iteration order.
			inString = inString.replace(k, realName);
		}
		return inString;
	}
	/**
	 * convert boolean value to integer string
	 * @param booleanString value, could only be "true" or "false" regardless of case
	 * @return "1" or "0", null on error condition
	 */
	private static String convertBooleanOp(String booleanString) {
		// Returns null for any word other than true or false.
		if(booleanString.compareToIgnoreCase("true") == 0)
			return "1";
		if(booleanString.compareToIgnoreCase("false") == 0)
			return "0";		
		return null;
	}

	/** 
	 * convert timeString to long string
	 * 
	 * @param timeString
	 * @return - unixtime in secs
	 */
	private static String convertTSOp(String timeString) throws Exception{
		try {

			// The surrounding quotes are dropped and a trailing Z is appended when missing, so the
			// date string is parsed as UTC.
			timeString = timeString.substring(1,timeString.length()-1);
			if ( !timeString.endsWith("Z") ) {
				timeString = timeString + "Z";
			}
			Date date = JSONUtils.convertStringToDate(timeString);

			
			// Integer division truncates the milliseconds, so the .123 in a timestamp is lost.
			return String.valueOf(date.getTime()/1000);
		} catch(Exception e) {
			logger.warn(m_className, "exception for convert datetime " + e.getMessage(), e);
			throw e;
		}
	}

	/**
	 * modifyQueryFilter for getting inbox data, adding specified solution name in query filter
	 * @param queryFilter
	 * @param wb
	 * @param solution
	 * @return
	 */
	protected static String getInboxQueryFilter(String queryFilter, VWWorkBasketDefinition wb, String solution) {
		String method = "getInboxQueryFilter";
		String prefix = null;
		if(wb == null || solution == null)
			return queryFilter;
		try{
			// With no prefix attribute on the work basket, the filter is returned unchanged.
			Object value = wb.getAttributeInfo().getFieldValue(Systems.ONEBPMPREFIX);
			if(value != null && solution != null)
			{
				prefix = (String)value;
				// quotes are doubled so the value stays inside the string literal
				String solutionIdentifier = "'" + (prefix + solution).replace("'", "''") + "'";
				// For example, prefix "P_" and solution "O'Neil" give "(SolutionIdentifier =
				// 'P_O''Neil')", ANDed after any existing filter in parentheses.
				queryFilter = (queryFilter == null)?
					"(SolutionIdentifier = "+ solutionIdentifier+")"
					:
					"(" + queryFilter + ") AND (SolutionIdentifier = "+ solutionIdentifier + ")"
					;
			}
		} catch(Exception e) {	//ignore the transformation
			// A failure leaves the filter as it was before this call, so the query runs without
			// the solution restriction.
			logger.warn(m_className, method + " ignore: " + e.getMessage(), e);
		}
		return queryFilter;
	}
	
	private Object[] checkSortAttributes(String sortAttributes, VWQueueDefinition qDef, HashMap atHashMap){
		String method = "checkSortAttributes";
		String indexName = null;
		// Returns the index name and the flag to add to the query flags; with no sort attributes,
		// this is a null index and 0.
		Integer queryFlag = new Integer(0);
		if(sortAttributes == null)
			return new Object[]{indexName, queryFlag};
		try
		{
			// Names are rewritten the same way as in the filter, so sort attributes may be given
			// as TKIID, BPD names or system property names.
			sortAttributes = sortAttributes.replaceAll("TKIID", "F_WobNum");
			sortAttributes = replaceBPDFormat(sortAttributes, atHashMap);
			sortAttributes = replaceSystemFields(sortAttributes);
			VWIndexDefinition[] indexDefs = qDef.getIndexes();
			String[] tokens = sortAttributes.split(",");
			boolean found = false;
			// Only the first token whose field is the leading field of some queue index takes
			// effect; later tokens are ignored.
			for(int i = 0;!found && tokens != null && i < tokens.length; i++)
			{
				String sortField;
				if(QueryAttributes.m_systemPropertiesType.containsKey(tokens[i]))
					 tokens[i] = ((peUtils.SystemPropertiesMap)QueryAttributes.m_systemPropertiesType.get(tokens[i])).getName();
				int start = tokens[i].trim().indexOf(" ");
				if(start == -1)
					sortField = tokens[i].trim();
				else
					sortField = tokens[i].trim().substring(0, start);
				for(int j = 0; !found && j < indexDefs.length; j++)
				{
					String[] fieldNames = indexDefs[j].getFieldNames();
					// For example, "F_StartTime DESC,Subject" picks the index whose first field is
					// F_StartTime and sets the descending flag.
					if(fieldNames != null && sortField.compareTo(fieldNames[0]) == 0)
					{
						indexName = indexDefs[j].getName();
						if(start > -1)
						{
							String sortOrder = tokens[i].trim().substring(start + 1, tokens[i].trim().length());
							// Only the exact uppercase text DESC after the first space selects
							// descending order; anything else keeps flag 0.
							if(sortOrder.compareTo("DESC") == 0)
								queryFlag = new Integer(16384);
						}
						found = true;
					}
				}
			}
		}catch(Exception e){
			// On an exception, whatever index and flag were set so far are still returned, and the
			// sort is otherwise skipped.
			logger.warn(m_className, method + e.getMessage() + ". ignore the sort " + sortAttributes, e);
		}
		return new Object[]{indexName, queryFlag};
		
	}

}//end of class
