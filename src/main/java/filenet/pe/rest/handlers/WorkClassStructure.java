/*
 * Serves a GET for one work class. It reads the work class name from the request path, fetches
 * that class's workflow definition from the session, and returns the definition as JSON with its
 * fields, maps and steps. An ETag built from the definition's runtime id lets the client skip the
 * body. onGet compares that tag with any If-None-Match values before calling
 * createOnGetJSONResponse, which builds the tag again for the response header. Server errors are
 * rethrown, and one specific server tuple is mapped to an invalid-workclass REST error.
 */
package filenet.pe.rest.handlers;

import filenet.pe.rest.HTTPException;
import filenet.pe.rest.IPEResourceHandler;
import filenet.pe.rest.IPEResourceResponse;
import filenet.pe.rest.JSONPEResourceResponse;
import filenet.pe.rest.JSONUtils;
import filenet.pe.rest.PEResourceRequest;
import filenet.pe.rest.RESTConstants;
import filenet.pe.rest.VWRESTException;
import filenet.pe.rest.VWRESTExceptionType;
import filenet.vw.api.VWException;
import filenet.vw.api.VWFieldDefinition;
import filenet.vw.api.VWMapDefinition;
import filenet.vw.api.VWMapNode;
import filenet.vw.api.VWParameterDefinition;
import filenet.vw.api.VWServerException;
import filenet.vw.api.VWSession;
import filenet.vw.api.VWStepDefinition;
import filenet.vw.api.VWWorkflowDefinition;
import filenet.vw.api.VWWorkflowRuntimeId;
import filenet.vw.base.VWString;
import filenet.vw.base.logging.Logger;

import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.json.JSONArray;
import org.apache.commons.json.JSONObject;

/**
 * 
 * Handler /workclasses/{wcName}
 * 
 *
 */
public class WorkClassStructure extends BaseHandler implements IPEResourceHandler 
{
	private static final Logger logger   = Logger.getLogger(RESTConstants.LOGGER_REST_HANDLER);

	protected final static String m_className = "WorkClassStructure";
	/**
	 * Message for the 404 sent when the path carries no work class name; it is resolved to a
	 * string once, when the class loads.
	 */
	private static String WCNAME_NULL = new VWString("pe.rest.workclass.nulLWC", "No workclass name was given.").toString();

	@Override
	public IPEResourceResponse onGet(PEResourceRequest peResReq, VWSession session) throws Exception
	{	
		String wcName = peResReq.getPathHelper().getParameter(RESTConstants.PATHINFO_WORKCLASSNAME);
		// A missing name is rejected before logging starts, so no entering/exiting pair is written
		// for this case.
		if (wcName == null)
			throw new HTTPException(HttpServletResponse.SC_NOT_FOUND, WCNAME_NULL);
	
		// The log tag combines the work class name and the request id, so the entering and exiting
		// records of one request can be matched.
		String m_method = "onGet:" + wcName + ":" + peResReq.getRequestId();
		logger.entering(m_className, m_method);

		try
		{		
			HashMap<String, List<String>> params = peResReq.getRequestParams();
			List<String> ifNoneMatch = peUtils.getParam(params, "If-None-Match");
	
			// Without a workspace parameter the id defaults to -1. Non-numeric text makes parseInt
			// throw NumberFormatException, which the VWException catch below does not handle.
			String workSpace = peResReq.getRequestParamOne(RESTConstants.PARAM_WORKSPACEID,"-1");
			int workSpaceId = Integer.parseInt(workSpace);
			// Compound steps are left out unless the parameter reads "true"; Boolean.parseBoolean
			// ignores case and gives false for any other text.
			String compoundSection = peResReq.getRequestParamOne(RESTConstants.PARAM_COMPOUNDSTEPS,"false");
			boolean compoundSteps = Boolean.parseBoolean(compoundSection);
	
			// Try to retrieve the server defined workclass wcName
			VWWorkflowDefinition wf = session.fetchWorkflowDefinition(workSpaceId,wcName,false);
	
			VWWorkflowRuntimeId runtimeId = wf.getRuntimeId();
	
			// Retrieve ETag
			String eTag = this.getETag(runtimeId);
			// Each listed value must equal the tag exactly. For example, region 1, region
			// timestamp 1000 ms, workclass id 5 and revision 2 give "1+1000+5+2". An If-None-Match
			// holding that exact value returns not-modified without building any JSON.
			if (ifNoneMatch != null && ifNoneMatch.contains(eTag.toString()))
				return createNotModifiedResponse();
	
			// Generate response
			return createOnGetJSONResponse(peResReq, wf, compoundSteps);
		}
		catch (VWException e)
		{
			// Server error tuple -714276763 means the workclass is not valid
			if ((e instanceof VWServerException) && 
					((VWServerException)e).getTuple().longValue() == -714276763L)
				throw new VWRESTException(VWRESTExceptionType.ST_WORKCLASS_STRUCTURE, VWRESTExceptionType.ERR_INVALID_WORKCLASS, e, new Object[] {wcName});
			else
				throw new VWException(e);
		}
		finally
		{
			// The exit log sits in finally, so it is written whether a body, a not-modified
			// response or an exception leaves the method.
			logger.exiting(m_className, m_method);
		}
	}
	
	@SuppressWarnings("unchecked")
	private JSONPEResourceResponse createOnGetJSONResponse(PEResourceRequest peResReq, VWWorkflowDefinition wf, boolean compoundSteps) throws Exception 
	{
		// Builds one nested object: the work class attributes, then "fields" keyed by field name,
		// then "maps" keyed by authored map name. Each map holds "steps" keyed by step id written
		// as a decimal string.
		VWWorkflowRuntimeId runtimeId = wf.getRuntimeId();
				
		JSONObject jsonWC = new JSONObject();
		jsonWC.put("name", wf.getName());
		jsonWC.put("desc", peUtils.null2EmptyString(wf.getDescription()));
		jsonWC.put("baseWorkClass", wf.getBaseWorkClassName());
		jsonWC.put("roster", wf.getRosterName());
		jsonWC.put("eventLog", wf.getEventLogName());
		jsonWC.put("region", runtimeId.getIsolatedRegion());
		// The region timestamp is formatted by JSONUtils here, while the ETag uses its raw
		// millisecond value.
		jsonWC.put("regionTimestamp", JSONUtils.convertDateToString(runtimeId.getRegionTimeStamp()));
		jsonWC.put("workClassId", runtimeId.getWorkClassId());
		jsonWC.put("workSpaceId", runtimeId.getWorkSpaceId());
		jsonWC.put("wsdlVersion", runtimeId.getWSDLVersion());

		// Write all fields below container "fields"
		VWFieldDefinition[] wfFields = wf.getFields();
		JSONObject jsonFields = new JSONObject();
		for (int i=0; i< wfFields.length; i++) 
		{
			JSONObject jsonField = new JSONObject();
			VWFieldDefinition wfField = wfFields[i];
			jsonField.put("name", wfField.getName());
			jsonField.put("desc", peUtils.null2EmptyString(wfField.getDescription()));
			jsonField.put("type", wfField.getFieldType());
			jsonField.put("isArray", wfField.isArray());
			jsonField.put("mergeType", wfField.getMergeType());

			jsonFields.put(wfField.getName(), jsonField);
		}
		
		jsonWC.put("fields", jsonFields);
		
		// Write all workflow maps below container "maps"
		VWMapDefinition[] wfMaps = wf.getMaps();
		JSONObject jsonMaps = new JSONObject();
		for (int i=0; i< wfMaps.length; i++) 
		{
			VWMapDefinition wfMap = wfMaps[i];
			JSONObject jsonMap = new JSONObject();
			jsonMap.put("name", wfMap.getName());
			jsonMap.put("desc", peUtils.null2EmptyString(wfMap.getDescription()));

			JSONObject jsonSteps = new JSONObject();
			JSONObject jsonCompoundSteps = new JSONObject();

			VWMapNode[] wfMapNodes = wfMap.getSteps();
			// The null check covers maps that have no steps; such a map still gets an empty
			// "steps" object.
			for (int j=0; wfMapNodes!=null && j< wfMapNodes.length; j++) 
			{
				VWMapNode wfMapNode = wfMapNodes[j];

				JSONObject jsonMapNode = new JSONObject();

				// Only VWStepDefinition nodes go into "steps", with queue, interface and
				// parameters. Any other node kind goes into "compoundSteps" when those were
				// requested. Otherwise the continue skips it before its name and attributes are
				// added.
				if (wfMapNode instanceof VWStepDefinition)
				{
					VWStepDefinition wfStep = (VWStepDefinition)wfMapNode;
					jsonMapNode.put("requestedInterface", peUtils.null2EmptyString((wfStep.getRequestedInterface())));
					jsonMapNode.put("queueName", peUtils.null2EmptyString((wfStep.getQueueName())));

					// Write all fields below container "parameters"
					JSONArray jsonParams = new JSONArray();
					VWParameterDefinition[] wfParams = wfStep.getParameterDefinitions();
					// When a step has no parameter definitions it still gets an empty parameters
					// array rather than no key.
					if (wfParams != null)
					{
						for (int k=0; k< wfParams.length; k++) 
						{
							VWParameterDefinition wfParam = wfParams[k];
							JSONObject jsonParam = new JSONObject();
							jsonParam.put("name", wfParam.getName());
							jsonParam.put("desc", peUtils.null2EmptyString(wfParam.getDescription()));
							jsonParam.put("value", wfParam.getValue());
							jsonParam.put("type", wfParam.getDataType());
							jsonParam.put("isArray", wfParam.getIsArray());
							jsonParam.put("mode", wfParam.getMode());

							jsonParams.add(jsonParam);
						}
					}			
					jsonMapNode.put(RESTConstants.JSON_PARAMETERS, jsonParams);
					// The node object is stored before its name, desc and modelAttributes are set.
					// Because the same object reference is held, the later puts still show in the
					// output.
					jsonSteps.put(Integer.toString(wfMapNode.getStepId()), jsonMapNode);
				}
				else
				{
					if (compoundSteps)
						jsonCompoundSteps.put(Integer.toString(wfMapNode.getStepId()), jsonMapNode);
					else
						continue;
				}

				// These attributes are common to both node kinds. They are reached only for step
				// definitions, or for other nodes when compoundSteps is true.
				jsonMapNode.put("name", wfMapNode.getName());
				jsonMapNode.put("desc", peUtils.null2EmptyString(wfMapNode.getDescription()));
				jsonMapNode.put("modelAttributes", convertToJSONArray(wfMapNode.getAttributeInfo()));
				
			}
			
			jsonMap.put("steps", jsonSteps);
			// The "compoundSteps" key appears only when requested, and then even if it is empty.
			if (compoundSteps)
				jsonMap.put("compoundSteps", jsonCompoundSteps);
			// Maps are keyed by authored name, while fields are keyed by getName.
			jsonMaps.put(wfMap.getAuthoredName(), jsonMap);
		}
		jsonWC.put("maps", jsonMaps);
		
		// Create the response object
		JSONPEResourceResponse response = new JSONPEResourceResponse(jsonWC);
		// Add ETag to the Response header
		response.putHeader("ETag", getETag(runtimeId), false);
		
		return response;
    }

	/**
	 * Joins isolated region, region timestamp in milliseconds, work class id and revision with
	 * "+". A new revision or region timestamp therefore yields a new tag. The region timestamp
	 * must be non-null, or getTime throws.
	 */
	private String getETag(VWWorkflowRuntimeId runtimeId) 
	{
		StringBuffer eTag = new StringBuffer();
		// ETag is region, region timestamp, workclass id and workclass revision
		eTag.append(runtimeId.getIsolatedRegion());
		eTag.append("+");
		eTag.append(runtimeId.getRegionTimeStamp().getTime());
		eTag.append("+");
		eTag.append(runtimeId.getWorkClassId());
		eTag.append("+");
		eTag.append(runtimeId.getWorkClassRevision());
 
		return eTag.toString();
	}
}
