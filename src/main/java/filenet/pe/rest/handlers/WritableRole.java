/*
 * Answers a GET for one role of an application space with a JSON description of that role. onGet
 * reads the application-space and role names from the request path, fetches the space through the
 * caller's session, and passes it to createOnGetJSONResponse, which copies the role's properties,
 * link URIs and work basket references into a JSONObject. A VWException thrown anywhere in onGet's
 * try block becomes a VWRESTException: not-found becomes a role-not-found error, anything else a
 * no-permission error. Delete, post, put and the two protected helpers pass straight through to
 * BaseHandler.
 */
package filenet.pe.rest.handlers;

import filenet.pe.rest.IPEResourceHandler;
import filenet.pe.rest.IPEResourceResponse;
import filenet.pe.rest.JSONPEResourceResponse;
import filenet.pe.rest.PEResourceRequest;
import filenet.pe.rest.RESTConstants;
import filenet.pe.rest.VWRESTException;
import filenet.pe.rest.VWRESTExceptionType;
import filenet.vw.api.VWApplicationSpace;
import filenet.vw.api.VWAttributeInfo;
import filenet.vw.api.VWException;
import filenet.vw.api.VWRole;
import filenet.vw.api.VWSession;
import filenet.vw.base.VWObjectNotFoundException;
import filenet.vw.base.logging.Logger;

import org.apache.commons.json.JSONArray;
import org.apache.commons.json.JSONException;
import org.apache.commons.json.JSONObject;

/**
 * Holds no per-request state; each call receives its own request and session, and only the static
 * logger and label are shared.
 */
public class WritableRole extends BaseHandler implements IPEResourceHandler {
    protected static final Logger logger = Logger.getLogger(RESTConstants.LOGGER_REST_HANDLER);
    /**
     * Used as the class label in logger.entering.
     */
    protected static final String m_className = "WritableAppRole"; //$NON-NLS-1$

    @Override
    protected JSONObject convertToJSONArray(VWAttributeInfo info) throws VWException, JSONException {
        return super.convertToJSONArray(info);
    }

    @Override
    protected JSONPEResourceResponse createNotModifiedResponse() {
        return super.createNotModifiedResponse();
    }

    @Override
    public IPEResourceResponse onDelete(PEResourceRequest peResReq, VWSession session) throws Exception {
        return super.onDelete(peResReq, session);
    }

    @SuppressWarnings("unused")
    @Override
    public IPEResourceResponse onGet(PEResourceRequest peResReq, VWSession session) throws Exception {
        // Both names are taken from the path as given and are not checked here before use.
        String appSpaceName = peResReq.getPathHelper().getParameter(RESTConstants.PATHINFO_APPLICATIONSPACE); //$NON-NLS-1$
        String roleName = peResReq.getPathHelper().getParameter(RESTConstants.PATHINFO_ROLENAME); //$NON-NLS-1$

        // The label carries the request id so that log entries from different requests can be told
        // apart.
        String method = "onGet:" + peResReq.getRequestId(); //$NON-NLS-1$
        logger.entering(m_className, method);

        VWApplicationSpace appSpace = null;
        // The response is built inside the try, so VWExceptions from the role reads are translated
        // by the same catch as those from the fetch.
        try {
            appSpace = session.fetchApplicationSpace(appSpaceName, 1);
            return createOnGetJSONResponse(peResReq, appSpace, roleName);
        }
        catch (VWException e) {
            if (e instanceof VWObjectNotFoundException) {
                // The not-found message gets both the space and role names, because either lookup
                // may be the one that failed.
                throw new VWRESTException(VWRESTExceptionType.ST_WRITABLEROLE, VWRESTExceptionType.ERR_OBJECT_NOT_FOUND_ROLE_NOT_FOUND, e, new Object[] { appSpaceName, roleName });
            }
            else {
                // Every other VWException is reported as a permission failure that names only the
                // application space.
                throw new VWRESTException(VWRESTExceptionType.ST_WRITABLEROLE, VWRESTExceptionType.ERR_NO_PERMISSION, e, new Object[] { appSpaceName });
            }
        }
    }

    @Override
    public IPEResourceResponse onPost(PEResourceRequest peResReq, VWSession session) throws Exception {
        return super.onPost(peResReq, session);
    }

    @Override
    public IPEResourceResponse onPut(PEResourceRequest peResReq, VWSession session) throws Exception {
        return super.onPut(peResReq, session);
    }

    /**
     * Returns an empty JSON object when appSpace is null; otherwise the keys are name,
     * authoredName, description, homePage, attributes, members, workbaskets and
     * orderedWorkbaskets.
     */
    private JSONPEResourceResponse createOnGetJSONResponse(PEResourceRequest peResReq, VWApplicationSpace appSpace, String roleName) throws Exception {
        JSONObject result = new JSONObject();

        VWRole role = null;
        JSONObject item = null;

        if (appSpace != null) {
            role = appSpace.getRole(roleName);

            // A role missing from an existing space is reported as an invalid path, with the
            // request's path info, rather than as not-found.
            if (role == null) {
                throw new VWRESTException(VWRESTExceptionType.ST_WRITABLEROLE, VWRESTExceptionType.ERR_INVALID_PATH_invalidP, peResReq.getPathHelper().getPathInfo());
            }

            result.put("name", role.getName()); //$NON-NLS-1$
            result.put("authoredName", role.getAuthoredName()); //$NON-NLS-1$
            result.put("description", role.getDescription()); //$NON-NLS-1$
            result.put("homePage", role.getHomePageURL()); //$NON-NLS-1$

            // Attributes and members are returned only as links, built from the encoded space and
            // role names, such as writableappspaces/{space}/roles/{role}/attributes, so clients
            // fetch their content with separate requests.
            String attrsUri = "writableappspaces/" + peUtils.encode(appSpace.getName()) + "/roles/" + peUtils.encode(role.getName()) + "/attributes"; //$NON-NLS-1$ //$NON-NLS-2$
            result.put("attributes", this.buildURI(peResReq, attrsUri)); //$NON-NLS-1$

            String membersUri = "writableappspaces/" + peUtils.encode(appSpace.getName()) + "/roles/" + peUtils.encode(role.getName()) + "/members"; //$NON-NLS-1$ //$NON-NLS-2$
            result.put("members", this.buildURI(peResReq, membersUri)); //$NON-NLS-1$

            // Each work basket reference is emitted twice: once in a map keyed by authored name,
            // and once in an array that keeps the order returned by getWorkBasketReferences.
            VWRole.WorkBasketReference[] workBasketArray = role.getWorkBasketReferences();
            JSONObject jsonWBS = new JSONObject();
            JSONArray arrayWBS = new JSONArray();
            JSONObject item2 = null;
            // A null reference array leaves both containers empty, but both keys are still
            // written.
            if (workBasketArray != null) {
                for (int i = 0; i < workBasketArray.length; i++) {
                    // Separate but equal objects go into the map and the array, so neither
                    // container shares an entry object with the other.
                    item2 = new JSONObject();
                    item = new JSONObject();
                    item2.put("name", workBasketArray[i].getWorkBasketName()); //$NON-NLS-1$
                    item.put("name", workBasketArray[i].getWorkBasketName()); //$NON-NLS-1$
                    // The link is built from the queue name and the authored work basket name,
                    // while the name field holds the plain work basket name.
                    String path = "queues/" + peUtils.encode(workBasketArray[i].getQueueName()) + "/workbaskets/" + peUtils.encode(workBasketArray[i].getWorkBasketAuthoredName()); //$NON-NLS-1$ //$NON-NLS-2$
                    item.put("URI", this.buildURI(peResReq, path)); //$NON-NLS-1$
                    item2.put("URI", this.buildURI(peResReq, path)); //$NON-NLS-1$
                    // A repeated authored name overwrites the earlier map entry, while the array
                    // keeps every item; references A, B, A give two map keys but three array
                    // items.
                    jsonWBS.put(workBasketArray[i].getWorkBasketAuthoredName(), item);
                    arrayWBS.add(item2);
                }
            }
            result.put("workbaskets", jsonWBS); //$NON-NLS-1$
            result.put("orderedWorkbaskets", arrayWBS); //$NON-NLS-1$
        }

        return new JSONPEResourceResponse(result);
    }
}
