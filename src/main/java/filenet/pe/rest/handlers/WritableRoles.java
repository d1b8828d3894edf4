/*
 * Answers a GET for all roles of an application space with a JSON object keyed by each role's
 * authored name. onGet fetches the space named in the request path through the session. Only that
 * fetch is inside the try, so a not-found becomes an app-space-not-found error and any other
 * VWException a no-permission error, both naming the space. createOnGetJSONResponse sorts the
 * authored names and, for each one, stores a reference built by peUtils.VWRoleRef2JSON for every
 * role that matches it. Delete, post, put and the protected helpers pass straight through to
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
import filenet.vw.base.VWString;
import filenet.vw.base.logging.Logger;

import java.util.Arrays;

import org.apache.commons.json.JSONException;
import org.apache.commons.json.JSONObject;

public class WritableRoles extends BaseHandler implements IPEResourceHandler {
    protected static final Logger logger = Logger.getLogger(RESTConstants.LOGGER_REST_HANDLER);
    protected static final String m_className = "WritableAppRoles"; //$NON-NLS-1$
    /**
     * Message key with default text, in which {0} is filled with the application space name.
     */
    protected static final VWString NOT_FOUND = new VWString("filenet.pe.rest.handlers.writableroles.NotFound", //$NON-NLS-1$
            "Application Space {0} is not found."); //$NON-NLS-1$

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

    @Override
    public IPEResourceResponse onGet(PEResourceRequest peResReq, VWSession session) throws Exception {
        String appSpaceName = peResReq.getPathHelper().getParameter(RESTConstants.PATHINFO_APPLICATIONSPACE); //$NON-NLS-1$

        String method = "onGet:" + peResReq.getRequestId(); //$NON-NLS-1$
        logger.entering(m_className, method);

        VWApplicationSpace appSpace = null;
        try {
            appSpace = session.fetchApplicationSpace(appSpaceName, 1);
        }
        catch (VWException e) {
            if (e instanceof VWObjectNotFoundException) {
                throw new VWRESTException(VWRESTExceptionType.ST_WRITABLE_ROLES, VWRESTExceptionType.ERR_OBJECT_NOT_FOUND_APPSPACE_NOT_FOUND, e, new Object[] { appSpaceName });
            }
            else {
                throw new VWRESTException(VWRESTExceptionType.ST_WRITABLE_ROLES, VWRESTExceptionType.ERR_NO_PERMISSION, e, new Object[] { appSpaceName });
            }
        }

        // Reached only after a successful fetch; if the fetch returned null, the response is an
        // empty object.
        return createOnGetJSONResponse(peResReq, appSpace);
    }

    @Override
    public IPEResourceResponse onPost(PEResourceRequest peResReq, VWSession session) throws Exception {
        return super.onPost(peResReq, session);
    }

    @Override
    public IPEResourceResponse onPut(PEResourceRequest peResReq, VWSession session) throws Exception {
        return super.onPut(peResReq, session);
    }

    private JSONPEResourceResponse createOnGetJSONResponse(PEResourceRequest peResReq, VWApplicationSpace appSpace) throws Exception {
        JSONObject result = new JSONObject();
        if (appSpace != null) {
            VWRole[] roles = appSpace.getRoles();
            // A space with a null roles array yields an empty JSON object.
            if (roles != null) {
                int count = roles.length;
                String[] name = new String[count];
                for (int n = 0; n < count; n++) {
                    name[n] = roles[n].getAuthoredName();
                }
                // Uses String natural order, which is case-sensitive, so names beta, Alpha, Gamma
                // sort to Alpha, Gamma, beta.
                Arrays.sort(name);
                int j = 0;
                // For each sorted name, every role is scanned, which costs count squared
                // comparisons. If two roles share an authored name, that name appears twice in the
                // sorted array, each pass writes both roles to the same key, and the later role in
                // the roles array is the one kept.
                for (j = 0; j < count; j++) {
                    for (int i = 0; i < count; i++) {
                        if (name[j].compareTo(roles[i].getAuthoredName()) == 0) {
                            // The base path holds the encoded space name and ends in /roles/;
                            // VWRoleRef2JSON receives it together with the request and the label
                            // role to build each entry.
                            JSONObject item = peUtils.VWRoleRef2JSON(roles[i], "writableappspaces/" + peUtils.encode(appSpace.getName()) + "/roles/", //$NON-NLS-1$ //$NON-NLS-2$
                                    peResReq, "role"); //$NON-NLS-1$
                            result.put(name[j], item);
                        }
                    }
                }
            }
        }

        return new JSONPEResourceResponse(result);
    }
}
