/*
 * Serves the milestones of one work item over a REST GET, finding the item by the queue name and
 * work object number in the path. The item's process is asked for milestones filtered by level,
 * last-only and reached-only request parameters. Each milestone becomes a JSON object, and the
 * same loop builds an ETag from each milestone's id and reach time. When a client's If-None-Match
 * value equals that tag, a not-modified response is returned in place of the array.
 */
package filenet.pe.rest.handlers;

import filenet.pe.rest.IPEResourceHandler;
import filenet.pe.rest.IPEResourceResponse;
import filenet.pe.rest.JSONPEResourceResponse;
import filenet.pe.rest.JSONUtils;
import filenet.pe.rest.PEResourceRequest;
import filenet.pe.rest.RESTConstants;
import filenet.pe.rest.VWRESTException;
import filenet.pe.rest.VWRESTExceptionType;
import filenet.vw.api.VWException;
import filenet.vw.api.VWMilestoneElement;
import filenet.vw.api.VWSession;
import filenet.vw.api.VWStepElement;
import filenet.vw.base.VWString;
import filenet.vw.base.logging.Logger;

import java.util.HashMap;
import java.util.List;

import org.apache.commons.json.JSONArray;
import org.apache.commons.json.JSONObject;

public class Milestones extends BaseHandler implements IPEResourceHandler
{
    //******************************************************************************
    // Data Members
    //******************************************************************************
    protected static final Logger logger = Logger.getLogger(RESTConstants.LOGGER_REST_HANDLER); 
    protected final static String m_className = "Milestones";
    protected static final VWString WORKITEM_NOT_FOUND_MSG =  new VWString("filenet.pe.rest.handlers.milestones.WorkItemNotFound", "Work item {0} not found.");
    protected static final VWString NOT_VALID_QUEUE = new VWString("filenet.pe.rest.handlers.milestones.NotValidQ", "The queue {0} is not valid for this session.");
    
    //******************************************************************************
    // Public Methods
    //******************************************************************************
    
    //IPEResourceHandler

	public IPEResourceResponse onGet(PEResourceRequest peResReq,
			VWSession session) throws Exception 
	{
		String queueName = peResReq.getPathHelper().getParameter( RESTConstants.PATHINFO_QUEUENAME );
		String wobNum = peResReq.getPathHelper().getParameter( RESTConstants.PATHINFO_WOBID );
		String m_method = "onGet:" + queueName + ":" + wobNum + ":" + peResReq.getRequestId();		
        logger.entering( m_className, m_method );
        VWStepElement se = null;
        JSONPEResourceResponse response=null;
        
        try
        {
        	HashMap<String, List<String>> params = peResReq.getRequestParams();
            List<String> ifNoneMatch = peUtils.getParam(params, "If-None-Match");
            // With no level parameter, the level is Integer.MAX_VALUE; a non-numeric value throws
            // NumberFormatException.
            int level = Integer.parseInt( peResReq.getRequestParamOne( RESTConstants.PARAM_LEVEL, Integer.toString(Integer.MAX_VALUE)));
            // Boolean.parseBoolean treats anything but a case-insensitive "true" as false, so
            // lastOnly is true and reachedOnly is false only when their parameters are absent.
            boolean lastOnly = Boolean.parseBoolean(peResReq.getRequestParamOne(RESTConstants.PARAM_LASTONLY, "true"));
            boolean reachedOnly = Boolean.parseBoolean(peResReq.getRequestParamOne(RESTConstants.PARAM_REACHEDONLY, "false"));
            se = StepElement.fetchStepElement(session, queueName, wobNum);
            // A work item that cannot be found is reported as a not-found error naming the work
            // object number.
            if( se == null )
            {
        	   throw new VWRESTException( VWRESTExceptionType.ST_MILESTONES, VWRESTExceptionType.ERR_OBJECT_NOT_FOUND_WORKITEM_NOT_FOUND_MSG, wobNum  );
            }
	        response = createOnGetJSONResponse(peResReq, se, level, lastOnly, reachedOnly, ifNoneMatch);
        }   
        catch (VWException e) 
        {   
	        // VWException is passed on as it is, with no mapping to a REST error type.
	        throw e;    
        } 
        // Reached only on a normal return; a thrown exception skips the exiting log line.
        logger.exiting(m_className, m_method);           
        return response;
	}
		
    // private Methods
	
	private JSONPEResourceResponse createOnGetJSONResponse(PEResourceRequest peResReq, VWStepElement se, int level, boolean lastOnly, boolean reachedOnly, List<String> ifNoneMatch ) throws Exception
	{
		// The three filter values go to the process unchanged.
		VWMilestoneElement[] milestones = se.fetchProcess().fetchFilteredWorkflowMilestones(level, lastOnly, reachedOnly);
        JSONArray result = new JSONArray();
        // ETag built from each milestone's id and reach time
        StringBuffer eTag = new StringBuffer();
        if (milestones != null) 
        {        	
            for (int i=0; i<milestones.length; i++) 
            {
                VWMilestoneElement milestone = milestones[i];
                JSONObject item = new JSONObject();
                
                item.put("name", milestone.getName());
                item.put("level", milestone.getLevel());
                // A milestone counts as reached exactly when it has a timestamp.
                item.put("reached", (milestone.getTimestamp() != null));
                item.put("message", milestone.getMessage());
                item.put("milestoneId", milestone.getMilestoneId());
                item.put("timestamp", JSONUtils.convertDateToString(milestone.getTimestamp()));
                item.put("mapName", milestone.getInstructionSheetName());
                item.put("mapId", milestone.getInstructionSheetId());
                item.put("stepId", milestone.getStepId());
                result.add(item);
                // Each milestone adds "id+time:". Milestone 5 reached at 1000 ms followed by
                // unreached milestone 7 gives "5+1000:7+:". Any change in reach state or order
                // changes the tag.
                eTag.append(milestone.getMilestoneId()).append("+").append((milestone.getTimestamp() != null)?milestone.getTimestamp().getTime():"").append(":");
            }
        }
		
        
		// The whole tag must equal one of the If-None-Match values. No milestones gives an empty
		// tag.
		if ((ifNoneMatch != null) && ifNoneMatch.contains(eTag.toString())) 
		{
			return createNotModifiedResponse();
		}
		
        JSONPEResourceResponse response = new JSONPEResourceResponse(result);
        // The tag is sent with the full response so the client can offer it in a later
        // If-None-Match header.
        response.putHeader("ETag", eTag.toString(), false);
        return response;
	}
}
