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
	public void setBootstrapCEURI(String ceUri)
	{
		m_ceUri = ceUri;
	}
	public void logon(String userName, String password, String connectionPoint)
	{
		JSONObject user = Region.user(userName);
		if (user == null || password == null || !password.equals(Region.str(user, "password")))
			throw new VWException("vw.api.VWSessionLogonFailed", "Logon to {0} failed: the user name or password of {1} is not valid.", connectionPoint, userName);
		m_user = user;
		m_connectionPoint = connectionPoint;
	}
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
		throw new UnsupportedOperationException();
	}
	public VWStepElement createWorkflow(String workClassName)
	{
		throw new UnsupportedOperationException();
	}
	public VWStepProcessorInfo fetchLaunchStepProcessor(String workClassName)
	{
		throw new UnsupportedOperationException();
	}
	public String[] fetchAppSpaceNames(boolean flag)
	{
		throw new UnsupportedOperationException();
	}
	public VWUserInfo fetchCurrentUserInfo()
	{
		return new VWUserInfo(m_user);
	}
	public VWSecurityDomain[] fetchSecurityDomains()
	{
		throw new UnsupportedOperationException();
	}
	public VWParticipantList findGroupsByDomain(String domainDn, String pattern, int searchType, int sortType, int maxReturned)
	{
		throw new UnsupportedOperationException();
	}
	public VWParticipantList findUsersByDomain(String domainDn, String pattern, int searchType, int sortType, int maxReturned)
	{
		throw new UnsupportedOperationException();
	}
	public VWParticipant[] fetchRoleMembers(String appSpaceName, String roleName)
	{
		throw new UnsupportedOperationException();
	}
	public VWApplicationSpace fetchApplicationSpace(String appSpaceName, int mode)
	{
		throw new UnsupportedOperationException();
	}
	public VWApplicationSpace[] fetchApplicationSpaces(int mode)
	{
		throw new UnsupportedOperationException();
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
		throw new UnsupportedOperationException();
	}
	public VWRole[] fetchMyRoles(String appSpaceName)
	{
		throw new UnsupportedOperationException();
	}
	public VWRole[] fetchRoles(String appSpaceName, int propertyFlags, int filter)
	{
		throw new UnsupportedOperationException();
	}
	public String[] fetchRoleNames(String appSpaceName, int mode)
	{
		throw new UnsupportedOperationException();
	}
	public VWSystemConfiguration fetchSystemConfiguration()
	{
		throw new UnsupportedOperationException();
	}
	public String getServerName()
	{
		throw new UnsupportedOperationException();
	}
	public String getConnectionPointName()
	{
		throw new UnsupportedOperationException();
	}
	public String getObjectStoreSymbolicName()
	{
		throw new UnsupportedOperationException();
	}
	public String convertIdToUserName(int userId)
	{
		throw new UnsupportedOperationException();
	}
	public long getCurrentUserSecId()
	{
		throw new UnsupportedOperationException();
	}
	public int getDatabaseType()
	{
		throw new UnsupportedOperationException();
	}
	public VWRoster getRoster(String rosterName)
	{
		throw new UnsupportedOperationException();
	}
	public VWCreateLiveWOResult[] createLiveWorkObject(String[] fieldNames, Object[] fieldValues, String workClassName, int count)
	{
		throw new UnsupportedOperationException();
	}
	public String[] fetchLaunchableWorkClassNames()
	{
		throw new UnsupportedOperationException();
	}
	public VWProcess fetchProcess(String rosterName, String workflowId)
	{
		throw new UnsupportedOperationException();
	}
	public boolean isMemberOfGroup(String groupName)
	{
		throw new UnsupportedOperationException();
	}
}
