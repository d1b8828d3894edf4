package filenet.pe.rest.handlers;

import filenet.pe.rest.IPEResourceHandler;
import filenet.pe.rest.IPEResourceResponse;
import filenet.pe.rest.JSONPEResourceResponse;
import filenet.pe.rest.JSONUtils;
import filenet.pe.rest.PEResourceRequest;
import filenet.pe.rest.RESTConstants;
import filenet.pe.rest.VWRESTException;
import filenet.pe.rest.VWRESTExceptionType;
import filenet.vw.api.VWClassFactory;
import filenet.vw.api.VWException;
import filenet.vw.api.VWGuid;
import filenet.vw.api.VWParticipant;
import filenet.vw.api.VWQueue;
import filenet.vw.api.VWQueueElement;
import filenet.vw.api.VWSession;
import filenet.vw.api.VWStepProcessorInfo;
import filenet.vw.api.VWWorkBasket;
import filenet.vw.api.VWWorkObjectNumber;
import filenet.vw.base.VWObjectNotFoundException;
import filenet.vw.base.VWString;
import filenet.vw.base.logging.Logger;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.commons.json.JSONArray;
import org.apache.commons.json.JSONObject;

/**
 * Class for handling requests for queue elements from work baskets
 */

public class QueueElements extends BaseHandler implements IPEResourceHandler {
	
	protected static final Logger logger = Logger.getLogger(RESTConstants.LOGGER_REST_HANDLER);
	protected static final String m_className = "QueueElements";
	
	
	protected static final VWString INVALID_FILTER_NAME 
		= new VWString("pe.rest.handlers.queueelements.InvalidFilterName", "Invalid filter name"); 
	protected static final VWString NOT_FOUND 
		= new VWString("filenet.pe.rest.handlers.queueelements.NotFound", 
				"Either the queue {0} or the inbasket {1} is not valid.");
	protected static final VWString NOT_VALID_QUEUE 
		= new VWString("filenet.pe.rest.handlers.queueelements.NotValidQ", 
				"The queue {0} is not valid for this session.");	

	
	
	
	// ----------------------------------------------- Methods -------------------------------------------------------------
	
	public IPEResourceResponse onGet(PEResourceRequest peResReq, VWSession session) throws Exception
	{
	    String queueName = peResReq.getPathHelper().getParameter(RESTConstants.PATHINFO_QUEUENAME); 
	    String wbName = peResReq.getPathHelper().getParameter(RESTConstants.PATHINFO_WORKBASKETNAME); 
	  
		
	    String m_method = "onGet:" + queueName + ":" + wbName + ":" + peResReq.getRequestId(); 
	    logger.entering(m_className, m_method);
	    
	    try
	    {
		    VWQueue q = session.getQueue(queueName);
		    VWWorkBasket wb = q.fetchWorkBasket(wbName); 
			    
		    // A non-numeric queryFlags or pageSize throws NumberFormatException, which is not a
		    // VWException and so skips the rewrap below.
		    int queryFlags = Integer.parseInt(peResReq.getRequestParamOne(RESTConstants.PARAM_QUERYFLAGS, "0"));
		    int pageSize = Integer.parseInt(peResReq.getRequestParamOne(RESTConstants.PARAM_PAGESIZE, "50")); 
		    // Zero or a negative page size falls back to the default of 50.
		    if (pageSize <= 0)
		    {
		    	pageSize = 50;
		    }
		    
		    String lastRecord = peResReq.getRequestParamOne(RESTConstants.PARAM_LASTRECORD, null); 
		    String orderBy = peResReq.getRequestParamOne(RESTConstants.PARAM_ORDERBY, null);
		    
		    // backwards compatible solution :  
		    // allow filters encoding to use the escape character. older clients will still work
		    String filterVersion = peResReq.getRequestParamOne(RESTConstants.PARAM_FILTERVERSION, null);
		    FiltersParam filters = null;
		    
		    filters = FiltersParam.parseFilters(peResReq.getRequestParamOne(RESTConstants.PARAM_FILTERS, null), wb, filterVersion); 
	
		    // The same query code, 3, is passed in the count handler, so both endpoints query the
		    // same way.
		    int queryCode = 3;
		    VWWorkBasket.QueryResults results = 
		    	wb.fetchNextBatch(queryFlags, pageSize,orderBy, filters.filterNames, filters.filterValues, lastRecord, queryCode); 
		    
		    
		    return createOnGetJSONResponse(peResReq,session, wb, results); 
	      
	    }
	    catch (VWException e) 
		{
			// re-processing the exception (QUEUE_ELEM_NOT_FOUND)
			if (e instanceof VWObjectNotFoundException)
			{
				// A missing queue or basket becomes a not-found REST error naming both; other
				// VWExceptions are rewrapped.
				throw new VWRESTException(VWRESTExceptionType.ST_QUEUE_ELEMENTS,VWRESTExceptionType.ERR_OBJECT_NOT_FOUND_QUEUE_ELEM_NOT_FOUND, e, new Object[] { queueName, wbName }); 
			}
			else 
				throw new VWException(e);
		}
		finally
		{
			logger.exiting(m_className, m_method); 
		}
	}
	

	
	/**
	 * Internal helper class to convert filters string into name,value array
	 * 
	 */
	public static class FiltersParam
	{
		public String[] filterNames = null; 
		public Object[] filterValues = null; 
		
		/**
		 * The current expected format (v1) is as follows: 
		 *   "[" + "attribute name 1" + "=" + "attribute value 1" + "," + ... + "attribute name n" + "=" + "attribute value n" + "]"
		 * @param filtersText
		 * @param wb
		 * @param filterVersion
		 * @throws VWException
		 */
		public static FiltersParam parseFilters(String filtersText, VWWorkBasket wb, String filterVersion) throws VWException
		{
			// A null filters text returns an object whose arrays are null, which means no
			// filtering. The text is otherwise assumed to be wrapped in one bracket at each end.
			FiltersParam filtersParam = new FiltersParam();
			
			try 
			{
				if (filtersText==null) return filtersParam;  
				
				// The filters are fetched before the version check, so an unknown filter name can
				// be rejected later against this list.
				VWWorkBasket.Filter[] filters = wb.getFilters();  
				// remove leading and trailing square brackets 
				filtersText = filtersText.substring(1,filtersText.length()-1); 
				
				// Version "1" takes the escape-aware parser; a non-numeric version makes
				// Integer.valueOf throw, and the catch below turns that into the generic
				// invalid-filters error.
				if (filterVersion != null && Integer.valueOf(filterVersion).intValue() == 1) {
					// need to parse the string again to remove the escape sequence
					filtersParam = parseFiltersWithEscape(filtersText); 
					if (filtersParam == null) return new FiltersParam(); // no pairs, such as "[]": no filtering
				
				} else {
					// the old algorithm
				
					// if filterVersion is null, then this is most likely an older client
					
					// any other specified filter version is not supported
					if (filterVersion != null) {
						// Any version other than null or 1 is rejected rather than parsed with the
						// old splitter.
						throw new VWException("filenet.pe.rest.handlers.InvalidFilterVersion","Invalid filter version.");
					}

					// The old format has no escaping, so a comma inside a value splits it into a
					// bad token. For "a=1,b=x" the tokens are "a=1" and "b=x".
					String toks[] = filtersText.split(","); // split string into tokens of the form  name=value
	
					filtersParam.filterNames = new String[toks.length]; // create place for names
					filtersParam.filterValues = new Object[toks.length]; // create place for values
					
					for (int j = 0; j < toks.length; j++)
					{
						String s = toks[j];
						s = s.trim(); // remove any additional spaces
						// A token without "=" gives -1 here, and the substring then throws, which
						// surfaces as an invalid filters parameter.
						int equalPos = s.indexOf("=");
						String name = s.substring(0, equalPos); // pull the name out of name=value pair
						filtersParam.filterNames[j] =  name; // slot the name
						
						// pull the value out of name=value pair
						String strValue = s.substring(equalPos+1, s.length()); 
						filtersParam.filterValues[j] = strValue; // put it in as a string, converted below
					}
				}

				
				// we now have a set of names and values. but the values are strings only.  
				// convert the values based on the types of the filters 
			
				if (filtersParam.filterNames==null || filtersParam.filterValues==null) return null; // we should never get here
				// Both parsers fill the two arrays to the same length, so this guards only against
				// a later change breaking that pairing.
				if (filtersParam.filterNames.length!=filtersParam.filterValues.length) throw new VWRESTException(VWRESTExceptionType.ST_QUEUE_ELEMENTS, VWRESTExceptionType.ERR_INVALID_PARAMS_INVALID_FILTER_NAME); // we should never get here
				
				for (int j = 0; j < filtersParam.filterValues.length; j++)
				{
					String name =  filtersParam.filterNames[j];
					String strValue = (String) filtersParam.filterValues[j]; 
					
					// Filter names are matched against the work basket's authored names, exactly
					// and case-sensitively.
					VWWorkBasket.Filter filter = getFilter(filters, name); // get the filter from the work basket object
					if (filter == null) throw new VWRESTException(VWRESTExceptionType.ST_QUEUE_ELEMENTS, VWRESTExceptionType.ERR_INVALID_PARAMS_INVALID_FILTER_NAME);
					
					Object value = null; 
					// The filter's type code selects how the string value is converted. A value
					// that fails to parse throws, and the outer catch reports it.
					switch (filter.getType())
					{
					case 16:
					case 256:
						value = JSONUtils.convertStringToDate(strValue); // convert the string into a Date object
						break;
					case 8: 
						value = new Double(strValue);
						break;
						
					case 1:
						// Integer filters may carry a "{{USN:" marker, which is passed through as
						// a string instead of being parsed.
						if (strValue.startsWith("{{USN:")) 
							value = strValue;
						else 
							value = new Integer(strValue);
						break;
						
					case 4:
						value = Boolean.valueOf(strValue);
						break;  
					
					case 512:
						value = new VWGuid(strValue);
						break;
						
					default:
						// work object number fields are passed as VWWorkObjectNumber objects
						String aName = filter.getSearchFieldName(); 
						// Only these three system fields are turned into work object numbers;
						// other untyped fields stay strings.
						if (aName!=null && (aName.equals("F_WobNum") || aName.equals("F_WorkFlowNumber") || aName.equals("F_ParentWobNum")))
							value = new VWWorkObjectNumber(strValue);  // convert the value to an object
						else 
							value = strValue;  // this is fine for string types
						break; 
					} // end of switch 
					
					// conversion of the value is finished - so store it
					filtersParam.filterValues[j] = value; 
					 
				} // end of for 
		
				return filtersParam;
			}
			catch (Exception ex) {
				// Every failure in parsing or conversion, including the REST exceptions thrown
				// above, is rewrapped as this single error with the original kept as its cause.
				VWException vwex = new VWException("filenet.pe.rest.handlers.InvalidFiltersParam","Invalid filters parameter.");
				vwex.setCause(ex);
				throw vwex;
			}
		}
		
		
		/**
		 * This parses the filter string the support the escape character. This allows for = , and other characters in the name. 
		 * @param filtersText
		 * @return valid filters, or null if there are none
		 */
		private static FiltersParam parseFiltersWithEscape(String filtersText) {
			FiltersParam filtersParam = null; 
			
			
			// filter names mapped to their values
			Hashtable<String,String> filters = new Hashtable(); 
			
			StringBuilder strBld = new StringBuilder(filtersText); 

			
			// Each pass consumes one "name=value" pair from the front of the builder.
			while (strBld.length()>0) {
				String filterName = getFilterName(strBld); 
				if (filterName==null) break;
				// now get the filter value
				
				if (strBld.length()==0) throw new VWRESTException(VWRESTExceptionType.ST_QUEUE_ELEMENTS, VWRESTExceptionType.ERR_INVALID_PARAMS_INVALID_FILTER_NAME);

				// remove blanks
				filterName = filterName.trim(); 
				
				// The name was already consumed, so an empty remainder is rejected just above
				// before the value is read.
				String filterValue = getFilterValue(strBld); 
				if (filterValue==null) throw new VWRESTException(VWRESTExceptionType.ST_QUEUE_ELEMENTS, VWRESTExceptionType.ERR_INVALID_PARAMS_INVALID_FILTER_NAME);
				
				// remove leading and trailing blanks
				filterValue = filterValue.trim();
				
				// put the filter name and value into the table 
				filters.put(filterName, filterValue);
			} // end of while loop 
		
			// now that we have all the filter sets 
			// convert the map to the arrays 
			if (filters.size()>0) {
				filtersParam = new FiltersParam(); 
				filtersParam.filterNames = new String[filters.size()];
				filtersParam.filterValues = new Object[filters.size()]; 

				// Now get the set entries.
				Set entries = filters.entrySet();
				Iterator it = entries.iterator(); 

				// convert set of key value pairs to arrays
				int i = 0; 
				while(it.hasNext()) {
					Map.Entry e = (Map.Entry) it.next(); 
					filtersParam.filterNames[i] = (String) e.getKey(); 
					filtersParam.filterValues[i] = (String) e.getValue(); 
					i++; 
				} // while - end of loop 
			} // if - end 

			// This returns null when no pairs were found, for example on "[]", which parseFilters
			// then takes as no filtering.
			return filtersParam; 
		}

		/**
		 * The user has escaped all the characters that might interfere with the parsing,
		 * such as = in the attribute name and , in the attribute value.
		 * Extracts the value up to the next unescaped comma and removes it from the input.
		 */
		private static String getFilterValue(StringBuilder strBldInput) {
			String filterValue = null; // the filter value extracted from the string buffer
			int len = 0;
			int i = 0;

			len = strBldInput.length(); 

			StringBuilder strBld = new StringBuilder();
			while(i<len) { // loop through the string 
				char atChar = strBldInput.charAt(i);  // get the current character 
				if (atChar=='\\') {  // Handle escape character 
					i++; // move the position to the next character 
					// A trailing lone backslash has nothing to escape and is rejected.
					if (i >=len) throw new VWRESTException(VWRESTExceptionType.ST_QUEUE_ELEMENTS, VWRESTExceptionType.ERR_INVALID_PARAMS_INVALID_FILTER_NAME);
					strBld.append(strBldInput.charAt(i)); 
				}	else { // this is not an escape character so process normally
					if (atChar==',') { // this is the end of the filters delimiter 
						break; // break out of loop without evaluating all of the characters 
					}						
					strBld.append(strBldInput.charAt(i)); 								
				}   
				i++; // move position to next character
			}  // end of while loop

			// the length of the string buffer is the same as the indicator for the end of the string
			if (i==len)  
				strBldInput.delete(0, strBldInput.length()); // remove all remaining characters from the string input  
			else {
				// Handle an invalid case  - the delimiter is the last character and nothing follows it 
				if ((i+1)==len) throw new VWRESTException(VWRESTExceptionType.ST_QUEUE_ELEMENTS, VWRESTExceptionType.ERR_INVALID_PARAMS_INVALID_FILTER_NAME);

				String remainder = strBldInput.substring(i+1); // get the rest of the string without the delimiter (the comma)
				strBldInput.delete(0, strBldInput.length()); // remove all characters from string buffer
				strBldInput.replace(0, remainder.length(),remainder); // put the reminder of the string back into the string buffer 
			}

			filterValue = strBld.toString(); // save the value  
			return filterValue; 
		}
		
		/**
		 * This looks for the name of the filter. This is everything up to the first equal not escaped with a backslash
		 * @param strBldInput
		 */
		private static String getFilterName(StringBuilder strBldInput) {
			String filterName = null; // the filter name extracted from the string buffer
			int len = 0;
			int i = 0;
			// get the filter name
			
			len = strBldInput.length(); // capture the length  
			 
			StringBuilder filterNameBld = new StringBuilder();
			while(i<len) { // loop through the string 
				char atChar = strBldInput.charAt(i);  // get the current character 
				if (atChar=='\\') {  // Handle escape character 
					i++; // move the pointer to the next character in the next loop
					if (i >=len) throw new VWRESTException(VWRESTExceptionType.ST_QUEUE_ELEMENTS, VWRESTExceptionType.ERR_INVALID_PARAMS_INVALID_FILTER_NAME);
					filterNameBld.append(strBldInput.charAt(i));
				}	else { // this is not an escape character so process normally
					if (atChar=='=') { // this is the end of the filter name and value delimiter 
						break; // break out of loop without evaluating all of the characters 
					}						
					filterNameBld.append(strBldInput.charAt(i)); 	
				}   
				i++; // move position to next character
			}  // end of while loop

			// the length of the string buffer is the same as the indicator for the end of the string 
			if (i==len)  
				strBldInput.delete(0, strBldInput.length()); // remove all remaining characters from the string input  
			else {
				 // Handle an invalid case  - the delimiter is the last character and nothing follows it 
				if ((i+1)==len) throw new VWRESTException(VWRESTExceptionType.ST_QUEUE_ELEMENTS, VWRESTExceptionType.ERR_INVALID_PARAMS_INVALID_FILTER_NAME);

				// get the remaining characters after the equal
				String remainder = strBldInput.substring(i+1); 

				strBldInput.delete(0, strBldInput.length()); // remove all characters from string buffer
				strBldInput.replace(0, remainder.length(),remainder); // put the reminder of the string back into the string buffer 
			}

			filterName = filterNameBld.toString(); // save the extracted filter name

			return filterName;
		}

		
	} // end of FilterParam internal class
	
	
	
	/**
	 * Finds the work basket filter with the given authored name, or null if there is none
	 * @throws VWException
	 */
	public static VWWorkBasket.Filter getFilter(VWWorkBasket.Filter[] filters, String filterName) throws VWException
	{
		// This is a linear search that returns the first match. A filter whose authored name is
		// null would throw here.
		int limit = filters.length;
		
		for (int i = 0; i < limit; i++)
		{
			if (filters[i].getAuthoredName().equals(filterName))
			{
				return filters[i];
			}
		}
		
		return null;
	}

	/**
	 * Builds the JSON response for the fetched queue elements
	 * @throws Exception
	 */
	private JSONPEResourceResponse createOnGetJSONResponse(PEResourceRequest peResReq, VWSession session, VWWorkBasket wb, VWWorkBasket.QueryResults results) throws Exception
	{
		JSONObject result = new JSONObject();
		String path = null;
		
		// A null result yields an empty object with no lastRecord and no elements.
		if (results == null)
		{
			return new JSONPEResourceResponse(result);
		}
		
		// capture the last record from the results 
		result.put("lastRecord", results.getLastRecord());   

		HashMap<Integer, String> processorMap = new HashMap<Integer, String>();
		Object[] queueElements = results.getWorkObjects();
		int count =  queueElements==null ? 0 : queueElements.length;		
	    JSONArray qeJSONArray=new JSONArray();
	   
	    // we need to use the same authored queue name as passed in the request
	    // if the inbasket is for all users then we need to add (0)
	    String queueAuthoredName = wb.getQueueName(); 
	    String queueTranslatedName =  wb.getQueue().getName(); 
	    
	    String queueAuthoredNameExpanded = queueAuthoredName;
	        
	    // A basket that shows work for all users gets "(0)" appended to the queue name used in the
	    // element URIs.
	    if (wb.isShowWorkForAllUsers()) {
	    	queueAuthoredNameExpanded += "(0)"; 
	    }
	    
	    // loop through the list queue elements and process
		for (int i = 0; i < count; i++)
		{
			VWQueueElement qe = (VWQueueElement) queueElements[i];
			
			// process the elements themselves 
			JSONObject qeJSON = new JSONObject(); 
			
			path  = "queues" + "/" + peUtils.encode(queueAuthoredNameExpanded) + "/" + "stepelements" + "/" + (peUtils.encode(qe.getWorkObjectNumber()));
			qeJSON.put("stepElement", buildURI(peResReq,path));
			
			path  = "queues" + "/" + peUtils.encode(queueAuthoredNameExpanded) + "/" + "stepelements" + "/" + (peUtils.encode(qe.getWorkObjectNumber())) +  "/" + "milestones";
			qeJSON.put("milestones", buildURI(peResReq,path)); 
			
			// F_UniqueId is read as the element's ETag. An absent value gives an empty string.
			Double eTag = (Double) qe.getFieldValue("F_UniqueId");
			String eTagStr = eTag!=null ? eTag.toString() : ""; 
			qeJSON.put("ETag", eTagStr);
			
			qeJSON.put(RESTConstants.JSON_WOBNUMBER, qe.getWorkObjectNumber());
			qeJSON.put("stepName", qe.getStepName());
			qeJSON.put("queueName", queueTranslatedName);
			qeJSON.put("canReassign", qe.getCanReassign());
			
			
			// use the participant object so its name and user id can be read directly
			VWParticipant lockedUser = qe.getLockedUserPx();
			
			String lockedUserName = "";
			// The id stays -1 when no user holds the lock.
			long lockedUserId = -1;
			
			if (lockedUser != null) {
				lockedUserName = lockedUser.getParticipantName();
				// "(NONE)" and null are both reported as an empty name.
				if (lockedUserName==null || lockedUserName.equals(peUtils.USER_NONE))
					lockedUserName = ""; // convert the (none) or null string to a zero byte string
				
				lockedUserId = lockedUser.getUserId();
			}
			
			qeJSON.put("lockedBy", lockedUserName);
			qeJSON.put("lockedById", lockedUserId);
			
			VWParticipant boundUser = qe.getBoundUserPx(); 
			
			String boundUserName = "";
			if (boundUser != null) {
				boundUserName = boundUser.getParticipantName();
				if (boundUserName==null || boundUserName.equals(peUtils.USER_NONE))
					boundUserName = ""; // convert the (none) or null string to a zero byte string
			}
					
			qeJSON.put("boundUserName", boundUserName);

			Integer stepDeadlineStatus = qe.getStepDeadlineStatus();
			qeJSON.put("stepDeadlineStatus", stepDeadlineStatus);
			
			Integer stepProcessorId = qe.getProcessorId();
			qeJSON.put("stepProcessorId", stepProcessorId);
			
			// Only the keys matter here. They collect the distinct processor ids, so only those
			// processors are reported below.
			processorMap.put(stepProcessorId, null);

			try {
				VWGuid fieldValue = (VWGuid)qe.getFieldValue("F_CaseFolder");
				if(fieldValue != null) {
					qeJSON.put("caseFolderId", fieldValue.toString());
				}
			} catch (VWException e) {
				// A VWException will be thrown if the F_CaseFolder value is not available on the Queue Element level.
				if(e.getKey().equals("vw.api.FOGetFieldValueFieldNotFound")) {
					// Do nothing. This scenario of getting a VWException value is legitimate.
				} else {
					// This is a legitimate error.
					throw e;
				}

			}

			try {
				VWGuid fieldValue = (VWGuid)qe.getFieldValue("F_CaseTask");
				if(fieldValue != null) {
					qeJSON.put("caseTaskId", fieldValue.toString());
				}
			} catch (VWException e) {
				// A VWException will be thrown if the F_CaseTask value is not available on the Queue Element level.
				if(e.getKey().equals("vw.api.FOGetFieldValueFieldNotFound")) {
					// Do nothing. This scenario of getting a VWException value is legitimate.
				} else {
					// This is a legitimate error.
					throw e;
				}

			}


			
			JSONObject columnsJSON = new JSONObject();
			// The columns are read again for each element; the same list is applied to every row.
			VWWorkBasket.Column[] columns = wb.getColumns();

			if (columns!=null) {
				for (int j = 0; j < columns.length; j++)
				{
					String fieldName = columns[j].getAuthoredName();
					Object value = VWClassFactory.VWWorkElement_getTranslatedFieldValue(qe, fieldName, 234L); 
					columnsJSON.put(fieldName, JSONUtils.convertObject2JSONValue(value, false)); 
				}
				
			}
			
			qeJSON.put("columns",columnsJSON);
			qeJSONArray.add(qeJSON);
		}
		
		result.put("queueElements", qeJSONArray);
		
		// now bundle up the process info
		JSONObject processorsJSON = new JSONObject();
		// Every step processor is fetched, then filtered down to the ids seen on this page.
		VWStepProcessorInfo[] processors = session.fetchStepProcessors(65535);
		for (int i = 0; i < processors.length; i++)
		{
			VWStepProcessorInfo processor = processors[i];
			if (processorMap.containsKey(processor.getId()))
			{
				JSONObject pJSON = peUtils.VWStepProcessInfo2JSON(processor);
				processorsJSON.put(Integer.toString(processor.getId()), pJSON);
			}
			
		}
		result.put(RESTConstants.JSON_STEPPROCESSORS, processorsJSON);
		return new JSONPEResourceResponse(result);
	}

}
