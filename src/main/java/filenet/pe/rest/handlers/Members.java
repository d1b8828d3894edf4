/*
 * Serves the members of a workflow role over REST, with the application space and role names taken
 * from the request path. A GET reads the current members, and a PUT applies the addition and
 * deletion lists from the JSON body through modifyMembers. Both turn the participant array into
 * JSON through createJSONResponse. A VWObjectNotFoundException becomes a role-not-found error
 * carrying the space and role names; any other VWException becomes a no-permission error carrying
 * the space name. DELETE and POST are passed straight to BaseHandler.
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
import filenet.vw.api.VWApplicationSpace;
import filenet.vw.api.VWAttributeInfo;
import filenet.vw.api.VWException;
import filenet.vw.api.VWParticipant;
import filenet.vw.api.VWRole;
import filenet.vw.api.VWSession;
import filenet.vw.api.VWUserInfo;
import filenet.vw.base.VWObjectNotFoundException;
import filenet.vw.base.VWString;
import filenet.vw.base.logging.Logger;

import org.apache.commons.json.JSONArray;
import org.apache.commons.json.JSONException;
import org.apache.commons.json.JSONObject;

public class Members extends BaseHandler implements IPEResourceHandler
{	
    //******************************************************************************
    // Data Members
    //******************************************************************************
    protected static final Logger logger = Logger.getLogger(RESTConstants.LOGGER_REST_HANDLER);
    /**
     * Joined with each request's method string in the logger entering and exiting calls.
     */
    protected final static String m_className = "Members";
    protected static final VWString APPSPACE_NOT_FOUND_MSG = new VWString( "filenet.pe.rest.handlers.Members.RoleNotFound",  "AppSpace {0} not found.");
    protected static final VWString ROLE_NOT_FOUND_MSG = new VWString( "filenet.pe.rest.handlers.Members.RoleNotFound",  "Role {0} not found.");
    
    //******************************************************************************
    // Public Methods
    //******************************************************************************

    // Base Handler Overrides
    
    protected JSONObject convertToJSONArray(VWAttributeInfo attInfo) throws VWException, JSONException 
    {
    	// Only forwards to BaseHandler, so the base behaviour applies unchanged.
    	return super.convertToJSONArray(attInfo);
    }
    
    protected JSONPEResourceResponse createNotModifiedResponse()
    {
    	return super.createNotModifiedResponse();
    }
    
    //IPEResourceHandler
    
	public IPEResourceResponse onDelete(PEResourceRequest peResReq, VWSession session)  throws Exception
    {
        return super.onDelete(peResReq, session);
    }

	/**
	 * Returns the members of the named role as a JSON array built by createJSONResponse.
	 */
	public IPEResourceResponse onGet(PEResourceRequest peResReq, VWSession session)  throws Exception
    {
		String appSpaceName = peResReq.getPathHelper().getParameter( RESTConstants.PATHINFO_APPLICATIONSPACE );
		String roleName = peResReq.getPathHelper().getParameter( RESTConstants.PATHINFO_ROLENAME );
        // The request id is part of the method string, so the entry and exit lines of one request
        // can be matched in the log.
        String m_method = "onGet:" + appSpaceName + ":" + roleName + ":" + "members" + ":" + peResReq.getRequestId();        
        logger.entering( m_className, m_method );
        try
        {            
        	VWParticipant[] participants = session.fetchRoleMembers( appSpaceName, roleName );
        	return createJSONResponse(peResReq, session, participants);
        }
        catch (VWException e) 
        {
        	// The not-found case gets both names so the error can identify the role; every other
        	// VWException is reported as missing permission.
        	if( e instanceof VWObjectNotFoundException)
        		throw new VWRESTException( VWRESTExceptionType.ST_MEMBERS, VWRESTExceptionType.ERR_OBJECT_NOT_FOUND_ROLE_NOT_FOUND, e, new Object[]{ appSpaceName, roleName });
        	else
        		throw new VWRESTException( VWRESTExceptionType.ST_MEMBERS, VWRESTExceptionType.ERR_NO_PERMISSION, e, new Object[]{ appSpaceName });
        }
        finally
        {
        	// Runs on success and on failure alike, so each entering line gets its exiting line.
        	logger.exiting(m_className, m_method);
        }
    }

    public IPEResourceResponse onPost(PEResourceRequest peResReq, VWSession session)  throws Exception
    {
        return super.onPost(peResReq, session);
        
    }

    /**
     * Applies membership changes, then returns the member list or an empty array, depending on the
     * response-content parameter.
     */
    public IPEResourceResponse onPut(PEResourceRequest peResReq, VWSession session)  throws Exception
    {
    	
        String appSpaceName = peResReq.getPathHelper().getParameter(RESTConstants.PATHINFO_APPLICATIONSPACE);
        String roleName = peResReq.getPathHelper().getParameter(RESTConstants.PATHINFO_ROLENAME);        
 		// The parameter defaults to "1"; any other value, such as "0", makes the method return an
 		// empty array after the change.
 		boolean responseContent = (peResReq.getRequestParamOne(RESTConstants.PARAM_RESPONSECONTENT, "1").equals("1"));     
        String m_method = "onPut:" + appSpaceName + ":" + roleName + ":" + "members" + ":" + peResReq.getRequestId();        
        logger.entering( m_className, m_method );
        try
        {        
        	VWApplicationSpace appSpace=null;
        	// Kept so the role can be reread from the application space when no change was saved.
        	appSpace = session.fetchApplicationSpace(appSpaceName, 2);
        	// Built from the two names without a fetch, and only used to save participants.
        	VWRole role = new VWRole(session, roleName, appSpaceName);
        
        	// Null means nothing was saved: either the body was not a JSON object or both lists
        	// were empty.
        	VWParticipant[] participants = modifyMembers( peResReq, session, role );
        
        	if(responseContent)
        	{
	        	// No changes were saved, so read the current members
	        	if(participants==null)
	        	{
	        		VWRole rrole = appSpace.getRole( roleName );
	        		// Rereads the stored members so the reply still shows the role's current
	        		// membership.
	        		participants = rrole.refreshParticipants();
	        	}
	        	return createJSONResponse(peResReq, session, participants);
        	}
        	else
        		return new JSONPEResourceResponse( new JSONArray() );
        }
        catch (VWException e) 
        {
        	if( e instanceof VWObjectNotFoundException)
        		throw new VWRESTException( VWRESTExceptionType.ST_MEMBERS, VWRESTExceptionType.ERR_OBJECT_NOT_FOUND_ROLE_NOT_FOUND, e, new Object[]{ appSpaceName, roleName });
        	else
        		throw new VWRESTException( VWRESTExceptionType.ST_MEMBERS, VWRESTExceptionType.ERR_NO_PERMISSION, e, new Object[]{ appSpaceName });
        }
        finally
        {
        	logger.exiting(m_className, m_method);
        }
    }
    
    //******************************************************************************
    // Private Methods
    //******************************************************************************
    private JSONPEResourceResponse createJSONResponse(PEResourceRequest peResReq, VWSession session, VWParticipant[] participants) throws Exception 
    {
        // A null or empty participant array gives an empty JSON array, and no user-info lookup is
        // made.
        JSONArray result = new JSONArray();
        if( participants == null || participants.length==0) 
        	return new JSONPEResourceResponse( result );        	
        
        int len = (participants == null)?0:participants.length;
        // pName holds each participant's string form at the same index, so the batch lookup below
        // can be read back by position.
        String pName[] = new String[len];        
        for(int j=0;j<len;j++)
        {
        	pName[j]=participants[j].toString();
        }
        
        // One call fetches user info for all names; userInfos[i] is read as the entry for
        // participants[i].
        VWUserInfo[] userInfos = session.fetchUserInfoList(pName);
        for (int i=0; i<len; i++) 
        {
    		VWParticipant participant = participants[i];
    		String name = participant.toString();
    		String displayName = participant.getDisplayName();
    		// Holds the participant's group flag; it decides below whether an e-mail is looked up
    		// and is also written to the item.
    		Boolean isGroup = participant.isGroup();
    		JSONObject item = new JSONObject();
    		item.put("name", name);
    		item.put("displayName", displayName);
	    		
    		String email = null;
    		// A missing user-info entry leaves email null, which is the same as having no address.
    		if( userInfos[i]  != null )
    		{
    			// E-mail address is only taken for users, not groups
    			if( !isGroup )
    			{
    				VWUserInfo info = userInfos[i];
    				if( info != null )
    				{
    					email = info.getEMailAddress();
    				}
    			}
    		}
    		// An empty e-mail address is reported as null
    		if( email != null && email.length() == 0 )
    		{
    			email = null;
    		}
    	    // Every item has the same five keys, even when email has no value.
    	    item.put("email", email);
    	    item.put("isGroup", isGroup);    	    
    	    // The realm is the participant's domain name.
    	    item.put("realm", participant.getDomainName());
    	    
    	    result.add(item);

        }
        return new JSONPEResourceResponse(result);
    }
    
    
    /**
     * Reads the addition and deletion lists from the request body and saves them on the role,
     * returning the members saveParticipants reports; it returns null when there is nothing to
     * save. For example, one name to add and none to delete is saved as an empty deletion array
     * and a one-element addition array.
     */
    private VWParticipant[] modifyMembers( PEResourceRequest peResReq, VWSession session, VWRole role )  throws Exception
    {
        Object params = peResReq.getRequestBody();
    	if(!( params instanceof JSONObject )) 
    		return null;

    	JSONObject reqJSONObj = ( JSONObject)params;
    	// If a list lookup yields null, JSONArrayToStringArray turns it into an empty array, so a
    	// body can carry only one of the two lists.
    	String additionList[]=JSONArrayToStringArray( (JSONArray)JSONUtils.get( reqJSONObj , RESTConstants.JSON_ADDITIONLIST ));
    	String deletionList[]=JSONArrayToStringArray( (JSONArray)JSONUtils.get( reqJSONObj , RESTConstants.JSON_DELETIONLIST ));
    	if( additionList.length==0 && deletionList.length==0) 
    		return null;
    	// Each requested change is logged at info level before it is saved.
    	for(int i=0;i<additionList.length;i++)
    	{
    		logger.info("add: "+ additionList[i]);
    	}
    	for(int j=0;j<deletionList.length;j++)
    	{
    		logger.info("delete: "+ deletionList[j]);
    	}
    	
    	try
    	{
    		// The deletion list goes first and the addition list second.
    		return role.saveParticipants( deletionList, additionList );
    	}
    	catch(Exception e)
    	{
    	   logger.info("saveParticipants exception " + e.toString());
    	   // The failure is wrapped in a plain VWException, which is not a
    	   // VWObjectNotFoundException, so onPut reports any save failure as a no-permission
    	   // error.
    	   throw new VWException( e );
    	}
    }
    
    /**
     * A null or empty array gives a zero-length String array; a non-string element fails its cast
     * with a ClassCastException.
     */
    private String[] JSONArrayToStringArray(JSONArray jsonArray)
    {
    	String[] array=null;
    	int size=0;
    	if( jsonArray == null || (size=jsonArray.size())==0)
    		return (new String[0]);
    	
    	array = new String[size];
    	for(int i=0; i<size;i++)
    	{
    	   array[i]=(String)jsonArray.get(i);
    	}
    	return array;
    }
}
