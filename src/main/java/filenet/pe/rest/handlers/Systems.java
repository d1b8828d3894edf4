/*
 * Answers a GET with a JSON object whose "systems" array describes this server: an ID built from
 * the session's server name, connection point and the federation path parameter, a fixed type,
 * version and build level, one "tasks" resource, and feature flags that are all false. onGet
 * gathers the identifying values and passes them to createOnGetJSONResponse, which builds the
 * body. The string constants name the federation path parameter, its values and work basket
 * attribute fields, and TasksQueries also reads most of them.
 */
package filenet.pe.rest.handlers;

import filenet.pe.rest.IPEResourceHandler;
import filenet.pe.rest.IPEResourceResponse;
import filenet.pe.rest.JSONPEResourceResponse;
import filenet.pe.rest.JSONUtils;
import filenet.pe.rest.PEResourceRequest;
import filenet.pe.rest.RESTConstants;
import filenet.vw.api.VWSession;
import filenet.vw.base.logging.Logger;

import org.apache.commons.json.JSONArray;
import org.apache.commons.json.JSONObject;

/**
 * REST APIs that implements System identification
 */
@SuppressWarnings("restriction")
public class Systems extends BaseHandler implements IPEResourceHandler {

    // Loggers
    /** logger */
    protected static final Logger logger = Logger
            .getLogger(RESTConstants.LOGGER_REST_HANDLER);

    /** Class name string for tracing */
    protected static final String m_className = "Systems";

    // Constants
    protected static final String FEDERATION = "federation"; 
    /**
     * In TasksQueries, ICMRole selects type 1 queues that are not connector queues, and
     * ICMPersonal selects the type 2 queue named Inbox.
     */
    protected static final String ICMROLE = "ICMRole"; 
    protected static final String ICMPERSONAL = "ICMPersonal"; 
    /**
     * The ONEBPM names are attribute field names looked up on work basket definitions.
     */
    protected static final String ONEBPMQUERY = "OneBPMQuery";
    protected static final String ONEBPMPREFIX = "OneBPMPrefix";
    protected static final String ONEBPMSOLUTION = "OneBPMSolution";

    public Systems() {
        super();
    }

    // JSON APIs

    /**
     * HTTP GET Operation to be implemented by the handler. Description on
     * handleGet in
     * {@link IPEResourceHandler#onGet(PEResourceRequest, VWSession)}
     * 
     * @see IPEResourceHandler#onGet(PEResourceRequest, VWSession)
     */
    public IPEResourceResponse onGet(PEResourceRequest peResReq, VWSession session) throws Exception {
        // New ICM system
        String systemType = "SYSTEM_TYPE_ICM";

        // get the federation id from the path
        String federation = peResReq.getPathHelper().getParameter(FEDERATION);
        String method = "onGet:" + peResReq.getRequestId() + " with federation: " + federation;

        logger.entering(m_className, method);

        // Worked example: server "pe1", connection point "CP1" and federation "ICMRole" give
        // "_ICM:pe1:CP1:ICMRole".
        String systemID = "_ICM:" + session.getServerName() + ":"
                + session.getConnectionPointName() + ":" + federation;
        String version = "5.2.1";
        return createOnGetJSONResponse(peResReq, systemType, systemID, version);
    }

    private JSONPEResourceResponse createOnGetJSONResponse(PEResourceRequest peResReq, String systemType, String systemID, String version) throws Exception {

        JSONObject result = new JSONObject();
        JSONArray systemsJSONArray = new JSONArray();

        // The count is fixed at 1, so the loop body runs once and the array holds a single system
        // object.
        int count = 1;
        for (int i = 0; i < count; i++) {
            JSONObject systemJSON = new JSONObject();

            systemJSON.put("systemID", systemID);
            systemJSON.put("systemType", systemType);
            systemJSON.put("version", version);
            systemJSON.put("buildLevel", "dap521.004.212");

            // The same false Boolean is converted for each of the six feature flags, so every flag
            // in the response reads false.
            Boolean value = false;

            // Only "tasks" is listed as an available resource for the system.
            JSONArray resources = new JSONArray();
            resources.add("tasks");
            
            systemJSON.put("resources", resources);
            systemJSON.put("groupWorkItemEnabled", JSONUtils.convertObject2JSONValue(value, false));
            systemJSON.put("substitutionEnabled", JSONUtils.convertObject2JSONValue(value, false));
            systemJSON.put("substitutionManagementRestrictedToAdministrators", JSONUtils.convertObject2JSONValue(value, false));
            systemJSON.put("taskHistoryEnabled", JSONUtils.convertObject2JSONValue(value, false));
            systemJSON.put("workBasketsEnabled", JSONUtils.convertObject2JSONValue(value, false));
            systemJSON.put("businessCategoriesEnabled", JSONUtils.convertObject2JSONValue(value, false));
            
            systemsJSONArray.add(systemJSON);
        }

        // The one-element array is the only member of the top-level object.
        result.put("systems", systemsJSONArray);

        return new JSONPEResourceResponse(result);
    }

}
