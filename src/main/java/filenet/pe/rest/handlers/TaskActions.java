package filenet.pe.rest.handlers;

import filenet.pe.rest.IPEResourceHandler;
import filenet.pe.rest.IPEResourceResponse;
import filenet.pe.rest.JSONPEResourceResponse;
import filenet.pe.rest.PEResourceRequest;
import filenet.pe.rest.RESTConstants;
import filenet.vw.api.VWException;
import filenet.vw.api.VWParticipant;
import filenet.vw.api.VWQueue;
import filenet.vw.api.VWQueueElement;
import filenet.vw.api.VWQueueQuery;
import filenet.vw.api.VWSession;
import filenet.vw.api.VWWorkObjectNumber;
import filenet.vw.base.logging.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.apache.commons.json.JSONArray;
import org.apache.commons.json.JSONException;
import org.apache.commons.json.JSONObject;

/**
 * REST API that returns the actions available on a list of tasks
 */
@SuppressWarnings("restriction")
public class TaskActions extends BaseHandler implements IPEResourceHandler {

	// Loggers
	/** logger */
	protected static final Logger logger = Logger
			.getLogger(RESTConstants.LOGGER_REST_HANDLER);

	/** Class name string for tracing */
	protected static final String m_className = "TaskActions";

	// Constants
	protected static final String PARAM_TASKIDS = "taskIDs";

	public TaskActions() {
		super();
	}

	/**
	 * HTTP GET Operation to be implemented by the handler. Description on
	 * handleGet in
	 * {@link IPEResourceHandler#onGet(PEResourceRequest, VWSession)}
	 * 
	 * @see IPEResourceHandler#onGet(PEResourceRequest, VWSession)
	 */
	public IPEResourceResponse onGet(PEResourceRequest peResReq,
			VWSession session) throws Exception {

		String m_method = "onGet:" + peResReq.getRequestId();
		logger.entering(m_className, m_method);

		try {

			// the task ids come as a comma delimited list in the query string,
			// each of the form wobNum:queueName

			String ids = peResReq.getRequestParamOne(PARAM_TASKIDS, "");
			// Each ID has the form wobNum:queueName. A missing parameter becomes "", which splits
			// into one empty ID.
			String[] taskIDs = ids.split(",");

			return createOnGetJSONResponse(peResReq, taskIDs, session);

		} catch (Exception e) {
			logger.error(m_className, m_method, e);
			throw e;
		} finally {
			logger.exiting(m_className, m_method);
		}
	}

	protected static JSONPEResourceResponse createOnGetJSONResponse(
			PEResourceRequest peResReq, String[] taskIDs,
			VWSession session) throws Exception {

		JSONObject result = new JSONObject();
		result.put("identifier", "tkiid");

		JSONArray arrayObjs = queryForActions(session, taskIDs);
		result.put("tasks", arrayObjs);

		return new JSONPEResourceResponse(result);
	}

	private static JSONArray queryForActions(VWSession session, String[] taskIDs)
			throws VWException, JSONException {

		String qName = "";
		// IDs of other queues than the first ID's are queried afterwards, a queue at a time.
		ArrayList<String> otherIDs = new ArrayList<String>();
		int n = 0;

		// wobs[n] fills placeholder :a n in the filter, so both must be built with the same index.
		VWWorkObjectNumber[] wobs = new VWWorkObjectNumber[taskIDs.length];
		HashMap ids = new HashMap();

		String filter = "F_WobNum IN (";
		for (int i = 0; taskIDs != null && i < taskIDs.length; i++) {
			String taskId = taskIDs[i].trim();
			String[] tokens = taskId.split(":");
			// an ID without a queue name is skipped
			if (tokens.length > 1 && n > 0 && !qName.equals(tokens[1])) {
				otherIDs.add(taskIDs[i]);
			} else if (tokens.length > 1) {
				if (n > 0) {
					filter += ", ";
				}
				wobs[n] = new VWWorkObjectNumber(tokens[0]);
				qName = tokens[1];
				filter += ":a" + n++;
				// Maps the work object number back to the untrimmed ID string the client sent, so
				// responses echo the client's key.
				ids.put(tokens[0], taskIDs[i]);
			}
		}

		filter += ")";

		VWQueue q = session.getQueue(qName);
		// No index or range is given. Selection is done only by the substitution filter, for
		// example "F_WobNum IN (:a0, :a1)".
		VWQueueQuery queueQuery = q.createQuery(null, // index name
						null, // min values
						null, // max values
						1, // query flags
						filter, // user filter
						Arrays.copyOf(wobs, n), // substitution values
						3); // fetch type

		JSONArray taskArray = getActions(session, queueQuery, ids);
		if (!otherIDs.isEmpty())
			taskArray.addAll(queryForActions(session, otherIDs.toArray(new String[0])));
		return taskArray;
	}

	private static JSONArray getActions(VWSession session,
			VWQueueQuery queueQuery, HashMap ids) throws VWException,
			JSONException {
		JSONArray taskArray = new JSONArray();

		while (queueQuery.hasNext()) {
			VWQueueElement qe = (VWQueueElement) queueQuery.next();
			String wobnum = qe.getWorkObjectNumber();
			qe.getLockedStatus();
			VWParticipant lockedUser = qe.getLockedUserPx();
			qe.getQueueName();

			JSONArray actions = new JSONArray();

			// A null lock holder or the name "(NONE)" means unlocked, so anyone gets both actions.
			if (lockedUser == null
					|| (lockedUser.getParticipantName().equals(peUtils.USER_NONE))) {
				actions.add("ACTION_COMPLETE");
				actions.add("ACTION_TRANSFERWORKITEM");
			} else {
				// there is a lock - see if the current user is the locked user
				String lockedUserName = lockedUser.getParticipantName();
				// The current user's security ID is converted to a name and compared to the lock
				// holder, ignoring case. Other users get an empty action list.
				String currentUser = session.convertIdToUserName((int) session
						.getCurrentUserSecId());
				if (currentUser.compareToIgnoreCase(lockedUserName) == 0) {
					// the current user is the locked user
					actions.add("ACTION_COMPLETE");
					actions.add("ACTION_TRANSFERWORKITEM");
				}
			}

			// reconstruct the taskId
			String taskId = (String) ids.get(wobnum);

			JSONObject taskJSON = new JSONObject();
			taskJSON.put("tkiid", taskId);
			taskJSON.put("actions", actions);

			taskArray.add(taskJSON);
		}

		return taskArray;
	}
}
