// Stand-in for the engine client API session filenet.vw.api.VWSession: a session on the stand-in
// engine, whose state is the in-memory Region. Only the members that project files call.
package filenet.vw.api;

import java.util.Locale;

import filenet.vw.base.VWObjectNotFoundException;

import org.apache.commons.json.JSONObject;

public class VWSession
{
	/** The logged-on user's entry in the region; null before logon. */
	JSONObject m_user;
	String m_ceUri;
	String m_connectionPoint;
	private Locale m_locale = Locale.getDefault();

	public VWSession()
	{
	}

	public boolean isLoggedOn()
	{
		return m_user != null;
	}

	/**
	 * The URI is only stored and no Content Engine is contacted here, unlike the real session,
	 * which uses it to bootstrap logon.
	 */
	public void setBootstrapCEURI(String ceUri)
	{
		m_ceUri = ceUri;
	}

	/**
	 * Checks the password against the user's entry in the region data instead of authenticating
	 * through the Content Engine, as the real session does.
	 */
	public void logon(String userName, String password, String connectionPoint)
	{
		JSONObject user = Region.user(userName);
		if (user == null || password == null || !password.equals(Region.str(user, "password")))
			throw new VWException("vw.api.VWSessionLogonFailed", "Logon to {0} failed: the user name or password of {1} is not valid.", connectionPoint, userName);
		m_user = user;
		m_connectionPoint = connectionPoint;
	}

	/**
	 * Always throws in this stub, whereas the real session logs on with the credentials of an
	 * already authenticated context.
	 */
	public void logon(String connectionPoint)
	{
		throw new VWException("vw.api.VWSessionNoCredentials", "Logon to {0} failed: no user name and password were given.", connectionPoint);
	}

	public void setClientLocale(java.util.Locale locale)
	{
		m_locale = locale;
	}

	public java.util.Locale getClientLocale()
	{
		return m_locale;
	}

	public VWWorkflowDefinition fetchWorkflowDefinition(int workSpaceId, String workClassName, boolean flag)
	{
		// -1 is the current work space; another one must be the work class's
		JSONObject workClass = Region.workClass(workClassName);
		if (workClass == null || (workSpaceId != -1 && workSpaceId != Region.num(workClass, "workSpaceId")))
			throw Region.invalidWorkClass(workClassName);
		return new VWWorkflowDefinition(workClass);
	}

	public VWStepElement createWorkflow(String workClassName)
	{
		return new VWStepElement(this, Region.launchItem(Region.launchableWorkClass(workClassName), null, this));
	}

	public VWStepProcessorInfo fetchLaunchStepProcessor(String workClassName)
	{
		JSONObject workClass = Region.workClass(workClassName);
		if (workClass == null)
			throw Region.invalidWorkClass(workClassName);
		return VWStepProcessorInfo.byId(Region.num(workClass, "launchStepProcessor"));
	}

	public String[] fetchAppSpaceNames(boolean flag)
	{
		return Region.names(Region.list(Region.data(), "appSpaces"));
	}

	public VWUserInfo fetchCurrentUserInfo()
	{
		return new VWUserInfo(m_user);
	}

	public VWSecurityDomain[] fetchSecurityDomains()
	{
		java.util.List<JSONObject> domains = Region.list(Region.data(), "domains");
		VWSecurityDomain[] result = new VWSecurityDomain[domains.size()];
		for (int i = 0; i < result.length; i++)
			result[i] = new VWSecurityDomain(domains.get(i));
		return result;
	}

	public VWParticipantList findGroupsByDomain(String domainDn, String pattern, int searchType, int sortType, int maxReturned)
	{
		// the search and sort type codes are described at VWParticipantList's constructor
		return new VWParticipantList("groups", domainDn, pattern, searchType, sortType, maxReturned);
	}

	public VWParticipantList findUsersByDomain(String domainDn, String pattern, int searchType, int sortType, int maxReturned)
	{
		// the search and sort type codes are described at VWParticipantList's constructor
		return new VWParticipantList("users", domainDn, pattern, searchType, sortType, maxReturned);
	}

	public VWParticipant[] fetchRoleMembers(String appSpaceName, String roleName)
	{
		VWApplicationSpace.fetchWritable(this, appSpaceName);
		return new VWRole(this, roleName, appSpaceName).getParticipants();
	}

	public VWApplicationSpace fetchApplicationSpace(String appSpaceName, int mode)
	{
		return VWApplicationSpace.fetchWritable(this, appSpaceName);
	}

	public VWApplicationSpace[] fetchApplicationSpaces(int mode)
	{
		return VWApplicationSpace.fetchWritable(this);
	}

	public VWUserInfo[] fetchUserInfoList(String[] names)
	{
		VWUserInfo[] infos = new VWUserInfo[names == null ? 0 : names.length];
		for (int i = 0; i < infos.length; i++)
		{
			JSONObject user = Region.user(names[i]);
			infos[i] = user == null ? null : new VWUserInfo(user);
		}
		return infos;
	}

	public VWQueue getQueue(String queueName)
	{
		// an all-users work basket's links name its queue with a "(0)" suffix
		String name = queueName != null && queueName.endsWith("(0)") ? queueName.substring(0, queueName.length() - 3) : queueName;
		JSONObject queue = Region.queue(name);
		if (queue == null)
			throw new VWObjectNotFoundException("vw.api.QueueNotFound", "The queue {0} does not exist.", queueName);
		return new VWQueue(this, queue);
	}

	/** The region's step processors whose processor type is in the mask. */
	public VWStepProcessorInfo[] fetchStepProcessors(int typeMask)
	{
		java.util.List<VWStepProcessorInfo> processors = new java.util.ArrayList<VWStepProcessorInfo>();
		for (JSONObject processor : Region.list(Region.data(), "stepProcessors"))
			if ((Region.num(processor, "processorType") & typeMask) != 0)
				processors.add(new VWStepProcessorInfo(processor));
		return processors.toArray(new VWStepProcessorInfo[0]);
	}

	public VWRole fetchMyRole(String roleName, String appSpaceName)
	{
		return new VWRole(this, roleName, appSpaceName);
	}

	public VWRole[] fetchMyRoles(String appSpaceName)
	{
		return fetchRoles(appSpaceName, 0, 4);
	}

	public VWRole[] fetchRoles(String appSpaceName, int propertyFlags, int filter)
	{
		// filter 4: only the roles of which the user or one of the user's groups is a member
		return VWRole.fetchRoles(this, VWApplicationSpace.find(appSpaceName), (filter & 4) != 0);
	}

	public String[] fetchRoleNames(String appSpaceName, int mode)
	{
		return Region.names(Region.list(VWApplicationSpace.find(appSpaceName), "roles"));
	}

	public VWSystemConfiguration fetchSystemConfiguration()
	{
		return new VWSystemConfiguration();
	}

	public String getServerName()
	{
		return Region.str(Region.data(), "server");
	}

	public String getConnectionPointName()
	{
		return m_connectionPoint;
	}

	public String getObjectStoreSymbolicName()
	{
		return Region.str(Region.data(), "objectStore");
	}

	public String convertIdToUserName(int userId)
	{
		for (JSONObject d : Region.list(Region.data(), "domains"))
		{
			for (JSONObject u : Region.list(d, "users"))
				if (Region.num(u, "id") == userId)
					return Region.str(u, "name");
			for (JSONObject g : Region.list(d, "groups"))
				if (Region.num(g, "id") == userId)
					return Region.str(g, "name");
		}
		throw new VWException("vw.api.SecurityIdNotFound", "No user or group has the security id {0}.", String.valueOf(userId));
	}

	public long getCurrentUserSecId()
	{
		return Region.num(m_user, "id");
	}

	public int getDatabaseType()
	{
		return Region.num(Region.data(), "databaseType");
	}

	public VWRoster getRoster(String rosterName)
	{
		// the region's rosters are those its work classes name
		if (Region.find(Region.list(Region.data(), "workClasses"), "roster", rosterName) == null)
			throw new VWObjectNotFoundException("vw.api.RosterNotFound", "The roster {0} does not exist.", rosterName);
		return new VWRoster(this, rosterName);
	}

	public VWCreateLiveWOResult[] createLiveWorkObject(String[] fieldNames, Object[] fieldValues, String workClassName, int count)
	{
		JSONObject workClass = Region.launchableWorkClass(workClassName);
		VWCreateLiveWOResult[] results = new VWCreateLiveWOResult[count];
		for (int n = 0; n < count; n++)
		{
			JSONObject item = Region.launchItem(workClass, null, this);
			for (int i = 0; i < fieldNames.length; i++)
				Region.setLaunchValue(item, fieldNames[i], fieldValues[i]);
			results[n] = new VWCreateLiveWOResult(Region.str(Region.launch(item), "wobNum"));
		}
		return results;
	}

	public String[] fetchLaunchableWorkClassNames()
	{
		return Region.list(Region.data(), "workClasses").stream()
			.filter(wc -> Boolean.TRUE.equals(Region.get(wc, "launchable")))
			.map(wc -> Region.str(wc, "name"))
			.toArray(String[]::new);
	}

	public VWProcess fetchProcess(String rosterName, String workflowId)
	{
		java.util.List<JSONObject> items = Region.workflowItems(rosterName, workflowId);
		if (items.isEmpty())
			throw new VWObjectNotFoundException("vw.api.WorkflowNotFound", "The workflow {0} is not in the roster {1}.", workflowId, rosterName);
		return new VWProcess(items);
	}

	public boolean isMemberOfGroup(String groupName)
	{
		Object groups = Region.get(m_user, "groups");
		if (groups instanceof java.util.List)
			for (Object group : (java.util.List<?>) groups)
				if (group.toString().equalsIgnoreCase(groupName))
					return true;
		return false;
	}
}
