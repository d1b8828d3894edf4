/*
 * Converts workflow step elements to the JSON bodies used by the REST handlers, and turns those
 * bodies back into PE values. Outgoing, VWStepElement2JSON always writes four sections: system
 * properties, data fields, attachments and workflow groups. It hands attachments to
 * VWAttachment2JSON and the step processor to VWStepProcessInfo2JSON. Incoming,
 * JSON2StepElementData, JSON2StepElementDataEx and the two GetFields methods walk the same
 * sections and convert each field object with getVWObjectFromJSONParameter or
 * getVWAttachmentParamFromJSONParameter. Every reader except GetFieldsFromRequestJSON keeps only
 * fields whose modified flag is true; this pairs with the outgoing side writing modified=false.
 * The only shared state is a lazily filled static map from system-property keys to PE field names
 * and types.
 */
package filenet.pe.rest.handlers;

import filenet.pe.ce.casehandlers.StepElementData;
import filenet.pe.ce.casehandlers.StepElementDataEx;
import filenet.pe.ce.casehandlers.TypeValue;
import filenet.pe.rest.JSONUtils;
import filenet.pe.rest.PEResourceRequest;
import filenet.pe.rest.RESTConstants;
import filenet.pe.rest.VWRESTException;
import filenet.pe.rest.VWRESTExceptionType;
import filenet.vw.api.VWAttachment;
import filenet.vw.api.VWException;
import filenet.vw.api.VWGuid;
import filenet.vw.api.VWParameter;
import filenet.vw.api.VWParticipant;
import filenet.vw.api.VWRole;
import filenet.vw.api.VWSecurityDomain;
import filenet.vw.api.VWSession;
import filenet.vw.api.VWStepElement;
import filenet.vw.api.VWStepProcessorInfo;
import filenet.vw.api.VWUserInfo;
import filenet.vw.base.VWString;
import filenet.vw.base.logging.Logger;

import java.lang.reflect.Array;
import java.net.URLEncoder;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.json.JSONArray;
import org.apache.commons.json.JSONException;
import org.apache.commons.json.JSONObject;

public class peUtils {

	protected final static Logger logger = Logger.getLogger(RESTConstants.LOGGER_REST_UTILS);
	/**
	 * Class name passed to the logger together with a per-call method name.
	 */
	protected final static String m_className = "peUtils";

	/**
	 * Participant name that VWStepElement2JSON treats as no lock holder, reporting an empty
	 * lockedBy for it.
	 */
	protected final static String USER_NONE = "(NONE)";

	/**
	 * Localizable messages, each pairing a resource key with default text; {0} stands for the name
	 * of the item concerned.
	 */
	private final static VWString VWSTR_MISSINGJSONPARAM = new VWString("pe.rest.handler.peutils.noJSONParam",
			"Missing JSON parameter for {0}.");
	private final static VWString VWSTR_INVALIDJSONPARAM = new VWString("pe.rest.handler.peutils.invalidJSONParam",
			"Invalid JSON parameter for {0}.");
	private final static VWString STR_NORESPONSE = new VWString("pe.rest.handler.peutils.noResponses",
			"No response was set.");
	private final static VWString STR_REQEMPTY = new VWString("pe.rest.handler.peutils.requestEmpty",
			"Request is empty!");

	/**
	 * Maps a system-property JSON key to its SystemPropertiesMap (PE field name and type). It is
	 * filled once, on the first call of JSON2StepElementData, while holding the lock on the map
	 * itself.
	 */
	private static HashMap m_systemPropertiesType = new HashMap();

	/**
	 * Pair of a PE system field name and its field type code, stored as the value in
	 * m_systemPropertiesType; it has no setters, so it does not change after construction.
	 */
	protected static class SystemPropertiesMap {
		private String name;
		private int field_type;

		protected SystemPropertiesMap(String aName, int aField_type) {
			name = aName;
			field_type = aField_type;
		}

		protected String getName() {
			return name;
		}

		protected int getTypeValue() {
			return field_type;
		}
	}

	/**
	 * replace obj to empty string, if it's null
	 * 
	 * @param obj
	 * @return
	 */
	public static Object null2EmptyString(Object obj) {
		// A null becomes an empty string; any other object is returned as it is, not turned into a
		// string.
		if (obj == null)
			return "";

		return obj;
	}

	/**
	 * An attachment is undefined, if its type is none
	 * 
	 * @param att
	 * @return
	 */
	public static boolean attIsUndefined(VWAttachment att) {
		// att must not be null. Both converters treat a type of 0 as unset and emit an empty
		// object or array for it.
		return (att.getType() == 0);
	}

	/**
	 * Convert VWAttachment or Array of VWAttachment to JSON format
	 * 
	 * @param obj
	 * @param requestId
	 * @return
	 * @throws VWException
	 * @throws JSONException
	 */
	@SuppressWarnings("unchecked")
	public static Object VWAttachment2JSON(Object obj, String requestId) throws VWException, JSONException {

		// Null input returns null instead of an empty object.
		if (obj == null)
			return null;

		if (obj instanceof VWAttachment) {
			VWAttachment att = (VWAttachment) obj;
			JSONObject res = new JSONObject();
			// An unset attachment gives an empty object, so the client sees {} rather than fields
			// holding default values.
			if (attIsUndefined(att))
				return res;

			// Nullable string properties pass through null2EmptyString; type, library type and id
			// are written as returned.
			res.put("type", att.getType());
			res.put("title", null2EmptyString(att.getAttachmentName()));
			res.put("desc", null2EmptyString(att.getAttachmentDescription()));
			res.put("libraryName", null2EmptyString(att.getLibraryName()));
			res.put("libraryType", att.getLibraryType());
			res.put("vsId", att.getId());
			res.put("version", null2EmptyString(att.getVersion()));
			return res;
		} else if (obj.getClass().isArray()) {
			int len = Array.getLength(obj);
			// A one-element array whose only entry is unset is reported as an empty array. For
			// example, a single unset attachment gives [], while two unset entries give [{}, {}]
			// through the loop below. The cast assumes the elements are VWAttachment.
			if (len == 1) {
				Object att = Array.get(obj, 0);
				if (attIsUndefined((VWAttachment) att))
					return new JSONArray();
			}
			JSONArray jsonArr = new JSONArray(len);
			for (int i = 0; i < len; i++) {
				Object att = Array.get(obj, i);
				// Each element is converted by a recursive call, so a null element becomes null
				// and an unset one becomes {}.
				jsonArr.add(VWAttachment2JSON(att, requestId));
			}

			return jsonArr;
		}

		// Any other non-null type gives an empty object rather than an error.
		return new JSONObject();
	}

	/**
	 * Convert VWStepElement to JSON format
	 * 
	 * @param step
	 * @param isLaunchStepElement
	 * @param peResReq
	 * @return
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public static JSONObject VWStepElement2JSON(VWStepElement step, boolean isLaunchStepElement,
			PEResourceRequest peResReq) throws Exception {
		// Without a request, a random UUID is used as the request id, so the method also works
		// outside a REST call. The id only appears in the log method name and is passed on to
		// VWAttachment2JSON.
		String requestId = null;
		if (peResReq == null)
			requestId = UUID.randomUUID().toString();
		else
			requestId = peResReq.getRequestId();
		String m_method = "VWStepElement2JSON" + ":" + requestId;

		JSONObject parameters = new JSONObject();
		JSONObject attachments = new JSONObject();
		JSONObject systemProperties = new JSONObject();
		JSONObject workGroups = new JSONObject();

		// The response always carries all four sections, even when one of them stays empty.
		JSONObject res = new JSONObject();
		res.put(RESTConstants.JSON_SYSTEMPROPERTIES, systemProperties);
		res.put(RESTConstants.JSON_DATAFIELDS, parameters);
		res.put(RESTConstants.JSON_ATTACHMENTS, attachments);
		res.put(RESTConstants.JSON_WORKFLOWGROUPS, workGroups);

		JSONObject jsobj = null;

		systemProperties.put(RESTConstants.JSON_SUBJECT, step.getSubject());
		systemProperties.put("stepName", step.getStepName());
		systemProperties.put("stepId", step.getWorkOrderId());
		systemProperties.put("mapName", step.getCurrentMapName());
		systemProperties.put("authoredMapName", step.getAuthoredCurrentMapName());
		systemProperties.put("instruction", step.getStepDescription());
		systemProperties.put(RESTConstants.JSON_WORKFLOWNAME, step.getWorkflowName());
		systemProperties.put(RESTConstants.JSON_WOBNUMBER, step.getWorkObjectNumber());

		// The case folder and case task ids are optional. A missing property, a wrong type or any
		// other exception is only logged at info level and the key is left out, so steps that are
		// not part of a case still convert.
		try {
			String cfId = "";
			VWGuid caseFolderId = (VWGuid) step.getProperty("F_CaseFolder");
			if (caseFolderId != null) {
				cfId = caseFolderId.toString();
				systemProperties.put("caseFolderId", cfId);
			}
		} catch (Exception ex) {
			logger.info("Get caseFolderId exception " + ex.toString());
		}

		try {
			String caId = "";
			VWGuid caseTaskId = (VWGuid) step.getProperty("F_CaseTask");
			if (caseTaskId != null) {
				caId = caseTaskId.toString();
				systemProperties.put("caseTaskId", caId);
			}
		} catch (Exception ex) {
			logger.info("Get caseTaskId exception " + ex.toString());
		}

		// only for step, and not for launch step
		if (!isLaunchStepElement) {
			// Dates are rendered as strings by JSONUtils.convertDateToString.
			systemProperties.put("deadline", JSONUtils.convertDateToString(step.getDeadline()));
			systemProperties.put("reminder", JSONUtils.convertDateToString(step.getReminder()));
			systemProperties.put("launchDate", JSONUtils.convertDateToString(step.getLaunchDate()));
			systemProperties.put("overdueStatus", step.getOverdue());
			systemProperties.put("originator", step.getOriginator());
			systemProperties.put("sourceDoc", null2EmptyString(step.getSourceDoc()));
			systemProperties.put("workflowNumber", step.getWorkflowNumber());

			systemProperties.put("canReassign", step.getCanReassign());
			systemProperties.put("canReturnToSource", step.getCanReturnToSource());

			systemProperties.put(RESTConstants.JSON_COMMENT, null2EmptyString(step.getComment()));

			// With no participant, lockedBy is empty and lockedById is -1. A participant whose
			// name is null or (NONE) also gives an empty lockedBy, but its user id is still
			// reported.
			VWParticipant lockedUser = step.getLockedUserPx();
			String lockedUserName = "";
			long lockedUserId = -1;
			if (lockedUser != null) {
				lockedUserName = lockedUser.getParticipantName();
				if (lockedUserName == null || lockedUserName.equals(USER_NONE))
					lockedUserName = "";

				lockedUserId = lockedUser.getUserId();
			}

			systemProperties.put("lockedBy", lockedUserName);
			systemProperties.put("lockedById", lockedUserId);

			// Both path segments are encoded; for example, queue Inbox and work object number ABC
			// give queues/Inbox/stepelements/ABC/milestones. Without a request the relative path
			// is stored; otherwise BaseHandler.buildURI builds the full URI from it.
			String path = "queues/" + peUtils.encode(step.getCurrentQueueName()) + "/stepelements/"
					+ peUtils.encode(step.getWorkObjectNumber()) + "/milestones";
			if (peResReq == null)
				systemProperties.put("milestones", path);
			else
				systemProperties.put("milestones", BaseHandler.buildURI(peResReq, path));
		}

		// A responses entry is always present, as an empty array when the step has none. The
		// selected response is written only when responses exist.
		String[] responses = step.getStepResponses();
		if (responses != null) {
			systemProperties.put(RESTConstants.JSON_RESPONSES, JSONUtils.convertObject2JSONValue(responses, true));
			systemProperties.put(RESTConstants.JSON_SELECTEDRESPONSE, null2EmptyString(step.getSelectedResponse()));
		} else {
			JSONArray emptyArray = new JSONArray();
			systemProperties.put(RESTConstants.JSON_RESPONSES, emptyArray);
		}

		// only for step, and not for launch step
		if (!isLaunchStepElement) {
			// A null processor is rendered as an empty object by VWStepProcessInfo2JSON.
			VWStepProcessorInfo processor = step.fetchStepProcessorInfo();
			res.put(RESTConstants.JSON_STEPPROCESSOR, VWStepProcessInfo2JSON(processor));
		}

		// jsobj points at each section in turn. The three loops below build the same item layout,
		// keyed by authored name, and differ only in the parameter filter and in how the value is
		// converted.
		jsobj = parameters;

		// The filter values are passed as they are. The authored name, not getName, serves both as
		// the JSON key and as the name given to getParameterValue.
		VWParameter[] params = step.getParameters(31, 1);
		int nParams = params == null ? 0 : params.length;
		logger.finest(m_className, m_method, "DataFields NumParams=" + nParams);
		for (int i = 0; i < nParams; i++) {
			String paramName = params[i].getAuthoredName();
			JSONObject item = new JSONObject();
			int mode = params[i].getMode();
			item.put("name", params[i].getName());
			item.put("type", params[i].getFieldType());
			item.put("mode", mode);
			item.put("desc", params[i].getDescription());
			item.put("isArray", params[i].isArray());

			item.put("value", JSONUtils.convertObject2JSONValue(step.getParameterValue(paramName), params[i].isArray()));

			// Only fields of mode 2 or 3 get modified=false. The modified-only readers keep a
			// field only when this flag is true, so a field sent without the flag is never written
			// back through them.
			if (mode == 2 || mode == 3)
				item.put("modified", false);

			jsobj.put(paramName, item);
		}

		jsobj = attachments;

		params = step.getParameters(32, 1);
		nParams = params == null ? 0 : params.length;
		logger.finest(m_className, m_method, "Attachments NumParams=" + nParams);
		for (int i = 0; i < nParams; i++) {
			String paramName = params[i].getAuthoredName();
			JSONObject item = new JSONObject();
			int mode = params[i].getMode();
			item.put("name", params[i].getName());
			item.put("type", params[i].getFieldType());
			item.put("mode", mode);
			item.put("desc", params[i].getDescription());
			item.put("isArray", params[i].isArray());

			Object defaultValue = step.getParameterValue(paramName);
			// Attachment values go through VWAttachment2JSON rather than the generic converter, so
			// unset attachments come out as {} or [].
			defaultValue = VWAttachment2JSON(defaultValue, requestId);
			item.put("value", defaultValue);

			if (mode == 2 || mode == 3)
				item.put("modified", false);

			jsobj.put(paramName, item);
		}

		jsobj = workGroups;

		params = step.getParameters(64, 3);
		nParams = params == null ? 0 : params.length;
		logger.finest(m_className, m_method, "Participants NumParams=" + nParams);
		for (int i = 0; i < nParams; i++) {
			String paramName = params[i].getAuthoredName();
			JSONObject item = new JSONObject();
			int mode = params[i].getMode();
			item.put("name", params[i].getName());
			item.put("type", params[i].getFieldType());
			item.put("mode", mode);
			item.put("desc", params[i].getDescription());
			item.put("isArray", params[i].isArray());

			Object defaultValue = step.getParameterValue(paramName);

			// A participant array with exactly one entry that has a blank name or user id -1
			// counts as unset and is sent as an empty array. Arrays of any other length are
			// converted as they are, even when their entries are blank.
			boolean undefined = false;
			if (defaultValue != null && defaultValue instanceof VWParticipant[]) {
				VWParticipant[] participants = (VWParticipant[]) defaultValue;
				if (participants.length == 1) {
					String name = participants[0].getParticipantName();
					long userId = participants[0].getUserId();
					if (name == null || name.trim().length() == 0 || userId == -1)
						undefined = true;
				}
			}

			if (undefined)
				item.put("value", new JSONArray());
			else
				item.put("value", JSONUtils.convertObject2JSONValue(defaultValue, params[i].isArray()));

			if (mode == 2 || mode == 3)
				item.put("modified", false);

			jsobj.put(paramName, item);
		}

		return res;
	}

	/**
	 * Convert JSON format to StepElementData Object
	 * 
	 * @param jsonObj
	 *            - JSON body
	 * @return StepElementData object
	 * @throws VWException
	 * @throws ParseException
	 * @throws JSONException
	 */
	@SuppressWarnings({ "unchecked" })
	public static StepElementData JSON2StepElementData(JSONObject jsonObj)
			throws VWException, ParseException, JSONException {
		String method = "JSON2StepElementData";
		// jsonObj must not be null, because it is read for logging before any check.
		logger.finest(m_className, method, "jsonObj: " + jsonObj.toString());

		// Locking the map keeps two first callers from filling it at the same time; the isEmpty
		// check makes later calls skip the puts.
		synchronized (m_systemPropertiesType) {
			if (m_systemPropertiesType.isEmpty()) {
				// Each entry pairs a JSON key with the field name used in dataFieldsMap and the
				// type that selects the conversion below. For example, caseFolderId becomes
				// F_CaseFolderId with type 512, so its string is parsed into a VWGuid.
				m_systemPropertiesType.put(RESTConstants.JSON_SUBJECT, new SystemPropertiesMap("F_Subject", 2));
				m_systemPropertiesType.put(RESTConstants.JSON_WORKFLOWNAME,
						new SystemPropertiesMap("F_WorkflowName", 2));
				m_systemPropertiesType.put(RESTConstants.JSON_WOBNUMBER,
						new SystemPropertiesMap("F_WobNum", 2));
				m_systemPropertiesType.put("caseFolderId",
						new SystemPropertiesMap("F_CaseFolderId", 512));
				m_systemPropertiesType.put("caseTaskId",
						new SystemPropertiesMap("F_CaseTaskId", 512));
				m_systemPropertiesType.put(RESTConstants.JSON_COMMENT, new SystemPropertiesMap("F_Comment", 2));
				m_systemPropertiesType.put(RESTConstants.JSON_SELECTEDRESPONSE,
						new SystemPropertiesMap("F_Responses", 1));
			}
		}

		HashMap dataFieldsMap = new HashMap();
		HashMap parametersMap = new HashMap();

		JSONObject systemProperties = (JSONObject) jsonObj.get(RESTConstants.JSON_SYSTEMPROPERTIES);
		if (systemProperties != null) {
			logger.finest(m_className, method, "JSON_SYSTEMPROPERTIES: " + systemProperties.toString());

			Set<String> skeys = systemProperties.keySet();
			for (String k : skeys) {
				// Keys missing from the map, such as stepName or deadline, are ignored, so
				// read-only properties echoed back by a client have no effect.
				if (m_systemPropertiesType.containsKey(k)) {
					TypeValue tv = new TypeValue();
					int type = ((SystemPropertiesMap) m_systemPropertiesType.get(k)).getTypeValue();
					tv.setType(type);
					Object value = null;
					// Type 512 turns a non-empty string into a VWGuid and a null or empty one into
					// null; the cast expects the JSON value to be a string.
					if (type == 512) {
						String guid = (String) systemProperties.get(k);
						if (guid == null || guid.length() == 0)
							value = null;
						else
							value = new VWGuid(guid);
					} else if (type == 16)
						value = JSONUtils.convertStringToDate((String) systemProperties.get(k));
					else {
						value = systemProperties.get(k);

						// An empty selected response clears the value. Otherwise, when the body
						// also lists responses, the string is replaced by the 0/1 flag array from
						// getSelectedResponseFromJSON; without a responses list the raw string is
						// kept.
						if (k.compareTo(RESTConstants.JSON_SELECTEDRESPONSE) == 0) {
							if (value != null && ((String) value).length() == 0)
								value = null;
							else {
								Integer[] responses = getSelectedResponseFromJSON(systemProperties);
								if (responses != null)
									value = responses;
							}
						}
					}

					tv.setValue(value);
					// The entry is keyed by the PE field name from the map, not by the JSON key.
					dataFieldsMap.put(((SystemPropertiesMap) m_systemPropertiesType.get(k)).getName(), tv);
				}
			}
		} else
			logger.info(m_className, method, "systemProperties is null");

		TypeValue tv = null;
		JSONObject v = null;

		// Data fields, attachments and workflow groups all go into parametersMap under their JSON
		// key, and only fields with modified=true are converted. A key repeated in several
		// sections keeps the value from the last section read.
		JSONObject parameters = (JSONObject) jsonObj.get(RESTConstants.JSON_DATAFIELDS);
		logger.finest(m_className, method, "JSON_DATAFIELDS: " + parameters);
		if (parameters != null) {
			Set<String> keys = parameters.keySet();
			for (String k : keys) {

				v = (JSONObject) parameters.get(k);
				if (isFieldModified(v)) {
					tv = new TypeValue();
					tv.setType(((Number) v.get("type")).intValue());
					tv.setValue(getVWObjectFromJSONParameter(v, k));
					parametersMap.put(k, tv);
				}
			}
		}

		JSONObject attachments = (JSONObject) jsonObj.get(RESTConstants.JSON_ATTACHMENTS);
		logger.finest(m_className, method, "JSON_ATTACHMENTS: " + attachments);
		if (attachments != null) {
			Set<String> keys = attachments.keySet();
			for (String k : keys) {

				v = (JSONObject) attachments.get(k);
				if (isFieldModified(v)) {
					tv = new TypeValue();
					tv.setType(((Number) v.get("type")).intValue());
					// Attachments use the attachment converter, which also rejects any type other
					// than 32.
					tv.setValue(getVWAttachmentParamFromJSONParameter(v, k));
					parametersMap.put(k, tv);
				}
			}
		}

		JSONObject workflowGroups = (JSONObject) jsonObj.get(RESTConstants.JSON_WORKFLOWGROUPS);
		logger.finest(m_className, method, "JSON_WORKFLOWGROUPS: " + workflowGroups);
		if (workflowGroups != null) {
			Set<String> keys = workflowGroups.keySet();
			for (String k : keys) {

				v = (JSONObject) workflowGroups.get(k);
				if (isFieldModified(v)) {
					tv = new TypeValue();
					tv.setType(((Number) v.get("type")).intValue());
					tv.setValue(getVWObjectFromJSONParameter(v, k));
					parametersMap.put(k, tv);
				}
			}
		}

		StepElementData seData = new StepElementData();
		seData.setDataFieldsMap(dataFieldsMap);
		seData.setParametersMap(parametersMap);

		return seData;
	}

	/**
	 * Convert JSON object (Date, Decimal or Integer) to PE object
	 * 
	 * @param obj
	 * @param fieldType
	 * @return PE Object
	 * @throws ParseException
	 */
	private static Object convert2PEObject(Object obj, int fieldType) throws ParseException {
		// Null passes through as null.
		if (obj == null)
			return null;

		// JSON numbers are narrowed to the Java type the field code asks for: 1 gives an Integer
		// through intValue, so 3.9 becomes 3, and 8 gives a Double. Codes 16 and 256 parse a date
		// string. Every other code returns the object unchanged, for example strings and booleans.
		switch (fieldType) {
		case 1:
			return ((Number) obj).intValue();
		case 8:
			return ((Number) obj).doubleValue();
		case 16:
		case 256:
			return JSONUtils.convertStringToDate((String) obj);
		default:
			break;
		}

		return obj;
	}

	/**
	 * Verify if JSONObject parameter is syntactically correct
	 * 
	 * @param item
	 * @return isValid
	 */
	private static boolean isValidJSON4VWParam(JSONObject item) {
		// A parameter object is valid only when JSONUtils.get returns non-null for all three of
		// type, isArray and value.
		return (!(JSONUtils.get(item, "type") == null || JSONUtils.get(item, "isArray") == null
				|| JSONUtils.get(item, "value") == null));
	}

	/**
	 * Convert JSONObject Parameter to VWObject
	 * 
	 * @param item
	 * @param itemName
	 * @return VWObject
	 * @throws VWException
	 * @throws JSONException
	 */
	@SuppressWarnings("unchecked")
	private static Object getVWObjectFromJSONParameter(JSONObject item, String itemName)
			throws VWException, JSONException {
		// A null, empty or incomplete object is rejected with the missing-parameter error, which
		// names the field.
		if (item == null || item.isEmpty() || !isValidJSON4VWParam(item))
			throw new VWRESTException(VWRESTExceptionType.ST_PEUTILS,
					VWRESTExceptionType.ERR_INVALID_PARAMS_MISSINGJSONPARAM, itemName);

		// Any failure during conversion, such as wrong JSON types for type or isArray or a date
		// that cannot be parsed, is rethrown as the same missing-parameter error with the cause
		// attached.
		try {
			int type = ((Number) item.get("type")).intValue();
			boolean isArray = ((Boolean) item.get("isArray")).booleanValue();
			Object fValue = item.get("value");

			if (isArray) {
				JSONArray jsArr = null;
				Object[] fValueArr;

				int nArrItems = -1;

				// An array value may arrive as a JSONArray or as a string holding JSON array text,
				// which is parsed here. For example, "[1,2]" with type 1 gives the Integers 1 and
				// 2.
				if (fValue instanceof JSONArray) {
					jsArr = (JSONArray) fValue;
				} else {
					jsArr = new JSONArray((String) fValue);
				}

				nArrItems = jsArr == null ? 0 : jsArr.size();

				fValueArr = null;
				// An empty array of type 64 is not sent as empty. It becomes a single participant
				// with an empty name, which VWStepElement2JSON reads back as unset and shows as
				// [].
				if (nArrItems == 0 && type == 64) {
					fValueArr = new VWParticipant[1];
					fValueArr[0] = new VWParticipant("");
					return fValueArr;
				}

				// Other empty arrays become a typed zero-length array matching the field; for
				// example, type 8 gives Double[0], and unlisted codes give Object[0].
				if (nArrItems == 0) {
					switch (type) {
					case 1:
						fValueArr = new Integer[0];
						break;
					case 2:
					case 32:
					case 128:
					case 512:
						fValueArr = new String[0];
						break;
					case 8:
						fValueArr = new Double[0];
						break;
					case 4:
						fValueArr = new Boolean[0];
						break;
					case 16:
						fValueArr = new Date[0];
						break;
					default:
						fValueArr = new Object[0];
						break;
					}
					return fValueArr;
				}

				// A non-empty array is always an Object[], whatever the type, with each element
				// converted by convert2PEObject.
				fValueArr = new Object[nArrItems];
				for (int j = 0; j < nArrItems; j++)
					fValueArr[j] = convert2PEObject(jsArr.get(j), type);
				return fValueArr;
			}
			// A scalar value is converted directly.
			return convert2PEObject(fValue, type);
		} catch (Throwable t) {
			throw new VWRESTException(VWRESTExceptionType.ST_PEUTILS,
					VWRESTExceptionType.ERR_INVALID_PARAMS_MISSINGJSONPARAM, t, new Object[] { itemName });
		}
	}

	/**
	 * Convert JSON parameter to VWAttachment
	 * 
	 * @param jsAtt
	 * @return VWAttachment
	 * @throws VWException
	 * @throws JSONException
	 */
	private static VWAttachment getAVWAttachmentFromJSON(JSONObject jsAtt) throws VWException, JSONException {
		// Null stays null. An empty object gives a new VWAttachment with nothing set, which
		// matches the {} written for unset attachments.
		if (jsAtt == null)
			return null;

		VWAttachment vwAtt = new VWAttachment();
		if (jsAtt.isEmpty()) {
			return vwAtt;
		}

		// Each property is copied only when present, so absent keys keep the VWAttachment
		// defaults; the cast requires type to be a number.
		Number iVal = null;
		if ((iVal = (Number) JSONUtils.get(jsAtt, "type")) != null)
			vwAtt.setType(iVal.intValue());

		String sVal = null;
		if ((sVal = ((String) JSONUtils.get(jsAtt, "title"))) != null)
			vwAtt.setAttachmentName(sVal);

		if ((sVal = ((String) JSONUtils.get(jsAtt, "desc"))) != null)
			vwAtt.setAttachmentDescription(sVal);

		if ((sVal = ((String) JSONUtils.get(jsAtt, "libraryName"))) != null)
			vwAtt.setLibraryName(sVal);

		if ((iVal = (Number) JSONUtils.get(jsAtt, "libraryType")) != null)
			vwAtt.setLibraryType(iVal.intValue());

		if ((sVal = ((String) JSONUtils.get(jsAtt, "vsId"))) != null)
			vwAtt.setId(sVal);

		// Unlike the other properties, version is always set, to null when it is absent.
		vwAtt.setVersion((String) JSONUtils.get(jsAtt, "version"));

		return vwAtt;
	}

	// "Invalid attachment type for {0}
	private final static VWString VWSTR_INVATTACHMENT_TYPE = new VWString("pe.rest.handler.peutils.invalidAttachmentType",
			"Invalid attachment type for {0}.");

	/**
	 * Convert JSONObject attachment parameter to VWAttachment or array of VWAttachment
	 * 
	 * @param item
	 * @param itemName
	 * @return VWObject
	 * @throws VWException
	 * @throws JSONException
	 */
	private static Object getVWAttachmentParamFromJSONParameter(JSONObject item, String itemName)
			throws VWException, JSONException {

		// Uses the same validation and error as getVWObjectFromJSONParameter.
		if (item == null || item.isEmpty() || !isValidJSON4VWParam(item))
			throw new VWRESTException(VWRESTExceptionType.ST_PEUTILS,
					VWRESTExceptionType.ERR_INVALID_PARAMS_MISSINGJSONPARAM, itemName);

		try {
			int type = ((Number) item.get("type")).intValue();
			// Only type 32 is accepted for an attachment field. The VWException catch below
			// rethrows VWExceptions unchanged; only other exceptions are wrapped in the
			// missing-parameter error.
			if (type != 32)
				throw new VWRESTException(VWRESTExceptionType.ST_PEUTILS,
						VWRESTExceptionType.ERR_INVALID_PARAMS_INVATTACHMENT_TYPE, itemName);

			boolean isArray = ((Boolean) item.get("isArray")).booleanValue();
			Object fValue = item.get("value");
			if (isArray) {
				JSONArray jsArr = null;
				Object[] fValueArr;
				// As with data fields, the array may be a JSONArray or JSON text. An empty array
				// gives VWAttachment[0], and each element must be a JSON object, which
				// getAVWAttachmentFromJSON converts.
				if (fValue instanceof JSONArray)
					jsArr = (JSONArray) fValue;
				else
					jsArr = new JSONArray((String) fValue);

				int nArrItems = jsArr == null ? 0 : jsArr.size();
				if (nArrItems == 0) {
					return new VWAttachment[0];
				}

				fValueArr = new VWAttachment[nArrItems];
				for (int j = 0; j < nArrItems; j++) {
					JSONObject vjson = (JSONObject) jsArr.get(j);
					fValueArr[j] = getAVWAttachmentFromJSON(vjson);
				}

				fValue = fValueArr;
			} else
				fValue = getAVWAttachmentFromJSON((JSONObject) fValue);

			return fValue;
		} catch (VWException vwe) {
			throw vwe;
		} catch (Exception e) {
			throw new VWRESTException(VWRESTExceptionType.ST_PEUTILS,
					VWRESTExceptionType.ERR_INVALID_PARAMS_MISSINGJSONPARAM, e, new Object[] { itemName });
		}
	}

	/**
	 * get SelectedResponse from JSON format
	 * 
	 * @param systemProperties
	 * @return SelectedResponse in Integer array
	 * @throws JSONException
	 */
	@SuppressWarnings("unchecked")
	protected static Integer[] getSelectedResponseFromJSON(JSONObject systemProperties) throws JSONException {
		Integer[] res = null;

		// Returns null when no responses list is given or the list is empty; callers then keep the
		// raw value or skip F_Responses.
		JSONArray jsonArray = (JSONArray) JSONUtils.get(systemProperties, RESTConstants.JSON_RESPONSES);
		if (jsonArray == null || jsonArray.size() == 0)
			return null;

		int nResp;
		String[] responses = (String[]) jsonArray.toArray(new String[0]);
		String selectedResponse = (String) JSONUtils.get(systemProperties, RESTConstants.JSON_SELECTEDRESPONSE);

		// Once responses exist, a selected response is required: a null or blank value raises the
		// no-response error.
		if (selectedResponse == null || selectedResponse.trim().length() == 0) {
			throw new VWRESTException(VWRESTExceptionType.ST_PEUTILS,
					VWRESTExceptionType.ERR_INVALID_PARAMS_NORESPONSE);
		}

		nResp = responses.length;
		res = new Integer[nResp];

		// The result holds one flag per response: 1 where the text exactly equals the selected
		// response, 0 elsewhere. For example, [Yes, No, Yes] with No selected gives [0, 1, 0]; Yes
		// gives [1, 0, 1], and a selection matching nothing gives all zeros.
		for (int i = 0; i < nResp; i++) {
			if (selectedResponse.equals(responses[i]))
				res[i] = 1;
			else
				res[i] = 0;
		}

		return res;
	}

	/**
	 * Convert JSON request to PE parameters
	 * 
	 * @param reqJSONObj
	 * @param fieldNames
	 * @param fieldValues
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public static void GetFieldsFromRequestJSON(JSONObject reqJSONObj, ArrayList<String> fieldNames,
			ArrayList<Object> fieldValues) throws Exception {
		// The output lists are required and are filled in parallel, so entry i of fieldNames names
		// entry i of fieldValues. A null body is not an error and adds nothing.
		if (fieldNames == null || fieldValues == null)
			throw new VWRESTException(VWRESTExceptionType.ST_PEUTILS,
					VWRESTExceptionType.ERR_INVALID_PARAMS_REQUEST_EMPTY);

		if (reqJSONObj == null)
			return;

		JSONObject v = null;
		JSONObject systemProperties = (JSONObject) JSONUtils.get(reqJSONObj, RESTConstants.JSON_SYSTEMPROPERTIES);
		JSONObject parameters = (JSONObject) JSONUtils.get(reqJSONObj, RESTConstants.JSON_DATAFIELDS);
		JSONObject attachments = (JSONObject) JSONUtils.get(reqJSONObj, RESTConstants.JSON_ATTACHMENTS);
		JSONObject workflowGroups = (JSONObject) JSONUtils.get(reqJSONObj, RESTConstants.JSON_WORKFLOWGROUPS);

		// From system properties, only the response flags (as F_Responses) and a non-blank subject
		// (as F_Subject) are taken.
		if (systemProperties != null) {
			Integer[] responses = getSelectedResponseFromJSON(systemProperties);
			if (responses != null) {
				fieldNames.add("F_Responses");
				fieldValues.add(responses);
			}

			String subject = (String) JSONUtils.get(systemProperties, RESTConstants.JSON_SUBJECT);
			if (subject != null && subject.trim().length() > 0) {
				fieldNames.add("F_Subject");
				fieldValues.add(subject);
			}

		}

		// Unlike the modified-only readers, every field in each section is added whatever its
		// modified flag says. A name that appears in two sections is added twice.
		if (parameters != null) {
			Set<String> keys = parameters.keySet();
			for (String k : keys) {

				v = (JSONObject) parameters.get(k);
				fieldNames.add(k);
				fieldValues.add(getVWObjectFromJSONParameter(v, k));
			}
		}

		if (attachments != null) {
			Set<String> keys = attachments.keySet();
			for (String k : keys) {

				v = (JSONObject) attachments.get(k);
				fieldNames.add(k);
				fieldValues.add(getVWAttachmentParamFromJSONParameter(v, k));
			}
		}

		if (workflowGroups != null) {
			Set<String> keys = workflowGroups.keySet();
			for (String k : keys) {

				v = (JSONObject) workflowGroups.get(k);
				fieldNames.add(k);
				fieldValues.add(getVWObjectFromJSONParameter(v, k));
			}
		}
	}

	/**
	 * Convert the modified fields of a JSON request to PE parameters
	 * 
	 * @param reqJSONObj
	 * @param fieldNames
	 * @param fieldValues
	 * @throws VWException
	 * @throws JSONException
	 */
	@SuppressWarnings("unchecked")
	public static void GetModifiedFieldsFromRequestJSON(JSONObject reqJSONObj, ArrayList<String> fieldNames,
			ArrayList<Object> fieldValues) throws VWException, JSONException {
		// Here a null or empty body is an error, unlike in GetFieldsFromRequestJSON, and system
		// properties are not read at all.
		if (fieldNames == null || fieldValues == null || reqJSONObj == null || reqJSONObj.isEmpty())
			throw new VWRESTException(VWRESTExceptionType.ST_PEUTILS,
					VWRESTExceptionType.ERR_INVALID_PARAMS_REQUEST_EMPTY);

		JSONObject v = null;
		JSONObject parameters = (JSONObject) JSONUtils.get(reqJSONObj, RESTConstants.JSON_DATAFIELDS);
		JSONObject attachments = (JSONObject) JSONUtils.get(reqJSONObj, RESTConstants.JSON_ATTACHMENTS);
		JSONObject workflowGroups = (JSONObject) JSONUtils.get(reqJSONObj, RESTConstants.JSON_WORKFLOWGROUPS);

		// Only fields with modified=true are converted and appended, which keeps the two lists
		// parallel.
		if (parameters != null) {
			Set<String> keys = parameters.keySet();
			for (String k : keys) {

				v = (JSONObject) parameters.get(k);
				if (isFieldModified(v)) {
					fieldNames.add(k);
					fieldValues.add(getVWObjectFromJSONParameter(v, k));
				}
			}
		}

		if (attachments != null) {
			Set<String> keys = attachments.keySet();
			for (String k : keys) {

				v = (JSONObject) attachments.get(k);
				if (isFieldModified(v)) {
					fieldNames.add(k);
					fieldValues.add(getVWAttachmentParamFromJSONParameter(v, k));
				}
			}
		}

		if (workflowGroups != null) {
			Set<String> keys = workflowGroups.keySet();
			for (String k : keys) {
				v = (JSONObject) workflowGroups.get(k);
				if (isFieldModified(v)) {
					fieldNames.add(k);
					fieldValues.add(getVWObjectFromJSONParameter(v, k));
				}
			}
		}
	}

	/**
	 * get Domain DN by domain name; a Domain DN is returned as is
	 * 
	 * @param session
	 * @param domainName
	 * @return domain dn
	 * @throws VWException
	 */
	public static String getDomainDn(VWSession session, String domainName) throws VWException {

		// Any value containing = is taken as a DN already and returned without a lookup;
		// domainName must not be null.
		if (domainName.contains("=")) // this is a Domain DN string
			return domainName;

		// this is actually the domain name; get Domain DN from it
		VWSecurityDomain[] domains = session.fetchSecurityDomains();
		String domainDn = null;

		// Otherwise the first security domain whose toString equals the name exactly, case
		// included, supplies the DN. Null is returned when none matches or when there are no
		// domains.
		if (domains.length > 0) {
			for (int j = 0; j < domains.length; j++) {
				if (domains[j].toString().compareTo(domainName) == 0) {
					domainDn = domains[j].getDomainName();
					break;
				}
			}
		}

		return domainDn;
	}

	/**
	 * Verify if field is Modified
	 * 
	 * @param param
	 * @return
	 * @throws JSONException
	 */
	private static boolean isFieldModified(JSONObject param) throws JSONException {
		// An absent or null modified counts as not modified; a non-Boolean value would fail the
		// cast.
		Boolean modified = (Boolean) JSONUtils.get(param, "modified");
		return (modified != null && modified.booleanValue());
	}

	/**
	 * Convert VWStepProcessInfo to JSON format
	 * 
	 * @param p
	 * @return
	 * @throws JSONException
	 */
	@SuppressWarnings("unchecked")
	public static JSONObject VWStepProcessInfo2JSON(VWStepProcessorInfo p) throws JSONException {
		JSONObject pJSON = new JSONObject();
		// A null processor gives an empty object, so callers can always store the result.
		if (p == null) {
			return pJSON;
		}

		pJSON.put("name", p.getName());
		pJSON.put("id", p.getId());
		pJSON.put("appType", p.getAppType());

		pJSON.put("processorType", p.getProcessorType());

		pJSON.put("width", p.getWidth());
		pJSON.put("height", p.getHeight());
		pJSON.put("applicationName", p.getApplicationName());
		// Locations are copied into a nested object keyed by the integer id as a string, so id 1
		// becomes key "1". The result of getLocations is iterated directly, so it must not be
		// null.
		Hashtable<Integer, String> locations = p.getLocations();
		JSONObject locJSON = new JSONObject();
		for (Integer webAppId : locations.keySet()) {
			String location = locations.get(webAppId);
			locJSON.put(webAppId.toString(), location);
		}
		pJSON.put("locations", locJSON);
		return pJSON;
	}

	/**
	 * Helper function for converting and array of VWStepProcessorInfo objects
	 * to JSON
	 * 
	 * @param processors
	 * @return
	 * @throws JSONException
	 */
	@SuppressWarnings("unchecked")
	protected static JSONObject VWStepProcessorInfoArr2JSON(VWStepProcessorInfo[] processors) throws JSONException {
		JSONObject processorsJSON = new JSONObject();
		// Processors are keyed by their id as a string, so two processors with the same id leave
		// only the later one; processors must not be null.
		for (int i = 0; i < processors.length; i++) {
			VWStepProcessorInfo p = processors[i];
			processorsJSON.put(Integer.toString(p.getId()), peUtils.VWStepProcessInfo2JSON(p));
		}
		return processorsJSON;
	}

	/**
	 * Convert StepElementDataEx to JSON format
	 * 
	 * @param launchStepDataEx
	 * @param peResReq
	 * @return
	 * @throws Exception
	 */
	public static JSONObject stepElementDataEx2JSON(StepElementDataEx launchStepDataEx, PEResourceRequest peResReq)
			throws Exception {
		// Delegates with isLaunchStepElement set to true. Step-only properties such as deadline,
		// lock holder, milestones and the step processor are therefore left out.
		return VWStepElement2JSON(launchStepDataEx.getStepElement(), true, peResReq);
	}

	/**
	 * Convert JSON format to StepElementDataEx Object
	 * 
	 * @param jsonObj
	 *            JSON body
	 * @return StepElementDataEx object
	 * @throws VWException
	 * @throws ParseException
	 * @throws JSONException
	 */
	@SuppressWarnings("unchecked")
	public static StepElementDataEx JSON2StepElementDataEx(JSONObject jsonObj)
			throws VWException, ParseException, JSONException {
		String method = "JSON2StepElementDataEx";
		logger.finest(m_className, method, "jsonObj: " + jsonObj.toString());

		StepElementDataEx launchStepdataEx = null;

		// Unlike in JSON2StepElementData, system properties are required here. They supply the
		// work object number and workflow name used to build the StepElementDataEx, and their
		// absence raises the missing-parameter error.
		JSONObject systemProperties = (JSONObject) JSONUtils.get(jsonObj, RESTConstants.JSON_SYSTEMPROPERTIES);

		if (systemProperties != null) {
			String workObjectNumber = null;
			workObjectNumber = (String) JSONUtils.get(systemProperties, RESTConstants.JSON_WOBNUMBER);

			String workflowName = null;
			workflowName = (String) JSONUtils.get(systemProperties, RESTConstants.JSON_WORKFLOWNAME);

			launchStepdataEx = new StepElementDataEx(workObjectNumber, workflowName);

			// Comment and subject are set whenever their keys exist, even when the value is null
			// or empty. The selected response is set only when non-empty, and as the plain string
			// rather than a flag array.
			if (systemProperties.containsKey(RESTConstants.JSON_COMMENT))
				launchStepdataEx.setComment((String) systemProperties.get(RESTConstants.JSON_COMMENT));

			if (systemProperties.containsKey(RESTConstants.JSON_SUBJECT))
				launchStepdataEx.setSubject((String) systemProperties.get(RESTConstants.JSON_SUBJECT));

			String selectedResponse = (String) JSONUtils.get(systemProperties, RESTConstants.JSON_SELECTEDRESPONSE);
			if (selectedResponse != null && selectedResponse.length() > 0)
				launchStepdataEx.setSelectedResponse(selectedResponse);

		} else {
			logger.info("sysProperties is null");
			throw new VWRESTException(VWRESTExceptionType.ST_PEUTILS,
					VWRESTExceptionType.ERR_INVALID_PARAMS_MISSINGJSONPARAM, RESTConstants.JSON_SYSTEMPROPERTIES);
		}

		JSONObject v = null;

		JSONObject parameters = (JSONObject) JSONUtils.get(jsonObj, RESTConstants.JSON_DATAFIELDS);
		logger.finest(m_className, method, "JSON_DATAFIELDS: " + parameters);
		// Modified fields are written directly into launchStepdataEx through setParameterValue, in
		// the order data fields, attachments, workflow groups.
		if (parameters != null) {
			Set<String> keys = parameters.keySet();
			for (String k : keys) {

				v = (JSONObject) parameters.get(k);
				if (isFieldModified(v))
					launchStepdataEx.setParameterValue(k, getVWObjectFromJSONParameter(v, k));
			}
		}

		JSONObject attachments = (JSONObject) JSONUtils.get(jsonObj, RESTConstants.JSON_ATTACHMENTS);
		logger.finest(m_className, method, "JSON_ATTACHMENTS: " + attachments);
		if (attachments != null) {
			Set<String> keys = attachments.keySet();
			for (String k : keys) {

				v = (JSONObject) attachments.get(k);
				if (isFieldModified(v))
					launchStepdataEx.setParameterValue(k, getVWAttachmentParamFromJSONParameter(v, k));
			}
		}

		JSONObject workflowGroups = (JSONObject) JSONUtils.get(jsonObj, RESTConstants.JSON_WORKFLOWGROUPS);
		logger.finest(m_className, method, "JSON_WORKFLOWGROUPS: " + workflowGroups);
		if (workflowGroups != null) {
			Set<String> keys = workflowGroups.keySet();
			for (String k : keys) {

				v = (JSONObject) workflowGroups.get(k);
				if (isFieldModified(v))
					launchStepdataEx.setParameterValue(k, getVWObjectFromJSONParameter(v, k));
			}
		}

		return launchStepdataEx;
	}
	
    /**
     * Utility method to URL-encode the input with UTF-8 for a path segment (a space as %20, which the
     * request path decoding reads back); input containing a slash is put in double quotes first
     */
	public static String encode(String str) throws Exception {
        // The slash check runs before encoding, so a/b is first wrapped in quotes and then encoded
        // to %22a%2Fb%22; str must not be null.
        if(str.indexOf("/") >= 0)
               str = "\"" + str + "\"";
        // URLEncoder turns a literal plus into %2B, so this replace only changes the + produced
        // for spaces.
        return URLEncoder.encode(str, RESTConstants.DEFAULT_ENCODING).replace("+", "%20");
	}
	
	/**
	 * Build JSON object of a Role object
	 * @param vwRole
	 * @param URIRolePrefix prefix of the role URI
	 * @param peResReq
	 * @param URIkey key under which the role URI is stored
	 * @return JSONObject
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public static JSONObject VWRoleRef2JSON(VWRole vwRole, String URIRolePrefix, 
			PEResourceRequest peResReq, String URIkey) throws Exception {
		
		JSONObject item = new JSONObject();
		item.put("name", vwRole.getName());
		item.put("description", vwRole.getDescription());
		
		// The role URI is the given prefix plus the encoded authored name, turned into a full URI
		// by BaseHandler.buildURI and stored under the key the caller chose.
		String roleUri = URIRolePrefix + peUtils.encode(vwRole.getAuthoredName());
		item.put(URIkey, BaseHandler.buildURI(peResReq, roleUri));
			
		return item;
	}
	
	/**
	 * Build JSONArray of a Participant array
	 * @param session
	 * @param participants
	 * @return JSONArray
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public static JSONArray VWParticipants2JSON(VWSession session, VWParticipant[] participants) throws Exception {

		JSONArray result = new JSONArray();
		// Null or empty input returns an empty array without calling the session.
		if (participants == null || participants.length == 0)
			return result;

		int len = participants == null ? 0 : participants.length;
		String[] pName = new String[len];
		for (int j = 0; j < len; j ++)
			pName[j] = participants[j].toString();
		
		// User info is fetched for all names in one call. The loop then reads userInfos[i] for the
		// i-th participant, relying on the result following the order of pName.
		VWUserInfo[]  userInfos = session.fetchUserInfoList(pName);
			
		int i = 0;
		for (VWParticipant participant: participants) {
			String name = participant.toString();
			String displayName = participant.getDisplayName();
			Boolean isGroup = participant.isGroup();
			JSONObject item = new JSONObject();
			item.put("name", name);
			item.put("displayName", displayName);
			String email = null;					    	
			// An email address is looked up only for non-group participants that have user info;
			// an empty address is reported as null.
			if (userInfos[i] != null && ! isGroup)
				email = userInfos[i].getEMailAddress();
			if(email != null && email.length() == 0)
				email = null;
				
			item.put("email", email);
			item.put("isGroup", isGroup);
			item.put("realm", participant.getDomainName());
				
			result.add(item);
			i++;
		}
		
		return result;
	}
	
	public static List<String> getParam(@SuppressWarnings("rawtypes") HashMap<String, List<String>> params, String key) {
		// A null map gives null. The exact key is tried first and, only when that yields null, the
		// lower-case key; for example, PageSize finds an entry stored as pagesize. A null key is
		// looked up only once.
		if (params == null)
			return null;
		
		List<String> val = params.get(key);
		
		if (val == null && key != null) {
			// not found; try again with the key in lower case
			return (params.get(key.toLowerCase()));
		}
		return val;
	}

}
