/*
 * Searches the directory for users who match the request parameters and returns them as JSON with
 * name, display name and email, capped by a limit. onGet reads the pattern, search type, sort
 * type, search attribute, limit and optional domain. It turns the domain name into a DN, folds the
 * attribute into the search type bits, and calls findUsersByDomain. createOnGetJSONResponse then
 * walks the participant list up to the limit, fetches user info for the collected names in one
 * batch, and adds an overLimit flag. The other overridden methods only call BaseHandler.
 */
package filenet.pe.rest.handlers;

import filenet.pe.rest.IPEResourceHandler;
import filenet.pe.rest.IPEResourceResponse;
import filenet.pe.rest.JSONPEResourceResponse;
import filenet.pe.rest.PEResourceRequest;
import filenet.pe.rest.RESTConstants;
import filenet.pe.rest.VWRESTException;
import filenet.pe.rest.VWRESTExceptionType;
import filenet.vw.api.VWAttributeInfo;
import filenet.vw.api.VWException;
import filenet.vw.api.VWParticipant;
import filenet.vw.api.VWParticipantList;
import filenet.vw.api.VWSession;
import filenet.vw.api.VWUserInfo;
import filenet.vw.base.logging.Logger;

import java.util.ArrayList;

import org.apache.commons.json.JSONArray;
import org.apache.commons.json.JSONException;
import org.apache.commons.json.JSONObject;

public class Users2
    extends
    BaseHandler
    implements
    IPEResourceHandler
{
    protected final static Logger logger = Logger.getLogger(RESTConstants.LOGGER_REST_HANDLER);

    protected final static String m_className = "Users2";
 
    /**
     * Keeps the name and display name read from one participant during iteration, so they can be
     * paired with the batch user info fetched afterwards.
     */
    private static class UserInfo {
    	private String name;
    	private String displayName;

    	private UserInfo(String aName, String aDisplayName) {
    		name = aName;
    		displayName = aDisplayName;

    	}

    	private String getName() {return name;}
    	private String getDisplayName() {return displayName;}
    }

    public Users2()
    {
        // empty
    }

    @Override
    protected JSONObject convertToJSONArray(VWAttributeInfo info)
        throws
        VWException,
        JSONException
    {
        return super.convertToJSONArray(info);
    }

    @Override
    protected JSONPEResourceResponse createNotModifiedResponse()
    {
        return super.createNotModifiedResponse();
    }

    @Override
    public IPEResourceResponse onDelete(PEResourceRequest peResReq, VWSession session)
        throws
        Exception
    {
        return super.onDelete(peResReq, session);
    }

    @Override
    public IPEResourceResponse onGet(PEResourceRequest peResReq, VWSession session)
        throws
        Exception
    {
        String m_method = "onGet:" + peResReq.getRequestId();

		logger.entering(m_className, m_method);
		try
		{
	        String searchPattern = peResReq.getRequestParamOne(RESTConstants.PARAM_SEARCHPATTERN, null);
	        // The numeric parameters go through Integer.parseInt, so non-numeric text throws
	        // NumberFormatException out of onGet. The defaults are search type 1, sort type 0,
	        // attribute 0 and limit 99999.
	        int searchType = Integer.parseInt(peResReq.getRequestParamOne(RESTConstants.PARAM_SEARCHTYPE, "1"));
	        int sortType = Integer.parseInt(peResReq.getRequestParamOne(RESTConstants.PARAM_SORTTYPE, "0"));
	        int searchAttribute = Integer.parseInt(peResReq.getRequestParamOne(RESTConstants.PARAM_SEARCHATTRIBUTE, "0"));
	        int limit = Integer.parseInt(peResReq.getRequestParamOne(RESTConstants.PARAM_LIMIT, "99999"));
	        // A zero or negative limit falls back to the default of 99999.
	        if (limit <= 0)
	            limit = 99999;

	        String domainName = peResReq.getRequestParamOne(RESTConstants.PARAM_DOMAIN, null);
	        String domainDn = null;

	        // An absent or empty domain leaves domainDn null, and that null is passed to
	        // findUsersByDomain.
	        if ((domainName != null) && (domainName.length() > 0))
	            domainDn = peUtils.getDomainDn(session, domainName);

	        // Attribute 0 leaves searchType unchanged, and attribute 1 sets bit 0x10, so the
	        // default type 1 becomes 0x11, which is 17. Any other value is rejected as an invalid
	        // parameter.
	        switch (searchAttribute)
	        {
	            case 0: // if not specified or default
	                searchType |= 0;
	                break;

	            case 1:
	                searchType |= 0x10;
	                break;

	            default:
	                throw new VWRESTException(2, VWRESTExceptionType.ERR_INVALID_PARAMS_INVALID_PARAMETER, RESTConstants.PARAM_SEARCHATTRIBUTE);
	        }

	        VWParticipantList participantList = session.findUsersByDomain(domainDn, searchPattern, searchType, sortType, 0);

	        return createOnGetJSONResponse(peResReq, session, participantList, limit);
		}
		finally
		{
			logger.exiting(m_className, m_method);
		}
    }

    @Override
    public IPEResourceResponse onPost(PEResourceRequest peResReq, VWSession session)
        throws
        Exception
    {
        return super.onPost(peResReq, session);
    }

    @Override
    public IPEResourceResponse onPut(PEResourceRequest peResReq, VWSession session)
        throws
        Exception
    {
        return super.onPut(peResReq, session);
    }


    /**
     * Builds {"overLimit": ..., "users": [...]}. A null list or a list with no participants
     * returns an empty users array with overLimit false.
     */
    private JSONPEResourceResponse createOnGetJSONResponse(PEResourceRequest peResReq, VWSession session, VWParticipantList participantList, int limit)
        throws
        Exception
    {
        JSONObject result = new JSONObject();
        JSONArray array = null;

        boolean overLimit = false;

        int count = 0;
        array = new JSONArray();

        if (participantList == null)
        {
            result.put("overLimit", overLimit);
            result.put("users", array);

            return new JSONPEResourceResponse(result);
        }

        VWParticipantList countParticipantList = participantList;
        ArrayList<UserInfo> pName = new ArrayList<UserInfo>(20); 
        
        // The limit is checked before next is called, so overLimit is set only when participants
        // remain after limit have been taken. With limit 2 and exactly 2 users, the loop ends
        // normally and overLimit stays false; with 3 users, it stops after two and sets overLimit
        // true.
        while (countParticipantList.hasNext())
        {
            if (count >= limit)
            {
                count = limit;
                overLimit = true;
            	break;
            }

            VWParticipant participant = (VWParticipant) countParticipantList.next();
       
            UserInfo uinfo = new UserInfo(participant.toString(),  participant.getDisplayName());
            // Each collected participant name is logged at info level.
            logger.info (uinfo.getName());
            
            pName.add(uinfo);
            count++;
         
        }

        if (count == 0)
        {
            result.put("overLimit", overLimit);
            result.put("users", array);

            return new JSONPEResourceResponse(result);
        }

        // count rises with every add, so here it equals pName's size and names follows pName's
        // order.
        String[]  names  = new String[count];
        for (int j = 0; j < count; j++) {
        	names[j] =  pName.get(j).getName();
        }
        
     // fetch the user information
        VWUserInfo[] userInfos = session.fetchUserInfoList(names);
        
        
        // Entry i of userInfos is paired with entry i of pName, the same position its name had in
        // the array passed to fetchUserInfoList. A null entry or a null address gives an empty
        // email string.
        for (int i = 0; i < count; i++)
        {
        	JSONObject item = new JSONObject();
            item.put("name",  pName.get(i).getName());
            item.put("displayName", pName.get(i).getDisplayName());

            String email = null;
            if (userInfos[i] != null)
                email = userInfos[i].getEMailAddress();

            item.put("email", (email == null ? "" : email));
            
            array.add(item);
        }

        result.put("overLimit", overLimit);
        result.put("users", array);
        
        return new JSONPEResourceResponse(result);
    }
}
