/*
 * Returns the milestones of one workflow, found by roster name and workflow id from the path, as a
 * JSON array. Query parameters choose the level, whether only the last milestone is wanted and
 * whether only reached ones are wanted. onGet fetches the process and its filtered milestones.
 * createOnGetJSONResponse converts them and builds an ETag from each milestone's id and timestamp,
 * returning not-modified when If-None-Match contains that tag.
 */
package filenet.pe.rest.handlers;

import filenet.pe.rest.IPEResourceHandler;
import filenet.pe.rest.IPEResourceResponse;
import filenet.pe.rest.JSONPEResourceResponse;
import filenet.pe.rest.JSONUtils;
import filenet.pe.rest.PEResourceRequest;
import filenet.pe.rest.RESTConstants;
import filenet.vw.api.VWException;
import filenet.vw.api.VWMilestoneElement;
import filenet.vw.api.VWProcess;
import filenet.vw.api.VWSession;
import filenet.vw.base.VWString;
import filenet.vw.base.logging.Logger;

import java.util.HashMap;
import java.util.List;

import org.apache.commons.json.JSONArray;
import org.apache.commons.json.JSONObject;

public class WorkflowMilestones extends BaseHandler implements IPEResourceHandler 
{
	protected final static Logger logger = Logger.getLogger(RESTConstants.LOGGER_REST_HANDLER);
	protected final static String m_className = "Milestones";

	protected final static VWString WORKITEM_NOT_FOUND_MSG = new VWString("filenet.pe.rest.handlers.milestones.WorkItemNotFound", 
		                                                                  "Work item {0} not found.");
	protected final static VWString NOT_VALID_QUEUE = new VWString("filenet.pe.rest.handlers.milestones.NotValidQ", 
			                                                       "The queue {0} is not valid for this session.");

	@Override
	public IPEResourceResponse onGet(PEResourceRequest peResReq, VWSession vwSession) throws Exception 
	{
		String rosterName = peResReq.getPathHelper().getParameter(RESTConstants.PATHINFO_ROSTERNAME);
		String workflowID = peResReq.getPathHelper().getParameter(RESTConstants.PATHINFO_WORKFLOWID);

		String m_method = "onGet:" + rosterName + ":" + workflowID + ":" + peResReq.getRequestId();
		logger.entering(m_className, m_method);

		VWMilestoneElement[] milestones = null;
		JSONPEResourceResponse response = null;

		try 
		{
			HashMap<String, List<String>> params = peResReq.getRequestParams();
			List<String> ifNoneMatch = peUtils.getParam(params, "If-None-Match");

			//Properties
			String levelStr = peResReq.getRequestParamOne(RESTConstants.PARAM_LEVEL, Integer.toString(Integer.MAX_VALUE));
			// The level defaults to Integer.MAX_VALUE when absent and is passed unchanged to the
			// filter; non-numeric text throws NumberFormatException.
			int level = Integer.parseInt(levelStr);

			String lastOnlyStr = peResReq.getRequestParamOne(RESTConstants.PARAM_LASTONLY, "true");
			// lastOnly defaults to true and reachedOnly to false; any text other than "true" reads
			// as false.
			boolean lastOnly = Boolean.parseBoolean(lastOnlyStr);

			String reachedOnlyStr = peResReq.getRequestParamOne(RESTConstants.PARAM_REACHEDONLY, "false");
			boolean reachedOnly = Boolean.parseBoolean(reachedOnlyStr);

			//Fetch
			VWProcess myProcess = vwSession.fetchProcess(rosterName, workflowID);
			milestones = myProcess.fetchFilteredWorkflowMilestones( level, lastOnly, reachedOnly);

			// Create response
			response = createOnGetJSONResponse(peResReq, milestones, level, lastOnly, reachedOnly, ifNoneMatch);

		} 
		catch (VWException e)
		{
			// The exception is rethrown unchanged. With no finally, the exiting log below is
			// skipped whenever an exception leaves the try.
			throw e;
		}

		logger.exiting(m_className, m_method);
		return response;
	}

	@SuppressWarnings("unchecked")
	private JSONPEResourceResponse createOnGetJSONResponse(PEResourceRequest peResReq, VWMilestoneElement[] milestones, 
			int level, boolean lastOnly, boolean reachedOnly,List<String> ifNoneMatch) throws Exception 
	{
		JSONArray result = new JSONArray();
		StringBuffer eTag = new StringBuffer();
		if (milestones != null) 
		{
			for (int i=0; i < milestones.length; i++) 
			{
				VWMilestoneElement milestone = milestones[i];
				JSONObject o = new JSONObject();
				o.put("name", milestone.getName());
				o.put("level", milestone.getLevel());
				// A milestone counts as reached exactly when it has a timestamp.
				o.put("reached", milestone.getTimestamp() != null);
				o.put("message", milestone.getMessage());
				o.put("milestoneId", milestone.getMilestoneId());
				o.put("timestamp", JSONUtils.convertDateToString(milestone.getTimestamp()));
				o.put("mapName", milestone.getInstructionSheetName());
				o.put("mapId", milestone.getInstructionSheetId());
				o.put("stepId", milestone.getStepId());
				result.add(o);

				// Each milestone adds "id+millis:" to the tag, with millis left empty when
				// unreached. For example, id 3 reached at 1000 ms and id 4 unreached give
				// "3+1000:4+:". A null or empty array gives an empty tag.
				eTag.append(milestone.getMilestoneId()).append("+")
				.append(milestone.getTimestamp() != null ? milestone.getTimestamp().getTime() : "").append(":");
			}
		}

		// The comparison happens after the JSON array is built, so the conversion work is done
		// even when not-modified is returned.
		if (ifNoneMatch != null && ifNoneMatch.contains(eTag.toString()))
			return createNotModifiedResponse();

		JSONPEResourceResponse response = new JSONPEResourceResponse(result);
		response.putHeader("ETag", eTag.toString(), false);
		return response;
	};
}
