// Stand-in for the engine client API class filenet.vw.api.VWApplicationSpace: only the members that project files call.
package filenet.vw.api;

import java.util.ArrayList;
import java.util.List;

import filenet.vw.base.VWObjectNotFoundException;

import org.apache.commons.json.JSONObject;

public class VWApplicationSpace
{
	final VWSession m_session;
	final JSONObject m_appSpace;

	VWApplicationSpace(VWSession session, JSONObject appSpace)
	{
		m_session = session;
		m_appSpace = appSpace;
	}

	/** An application space of the region by name or authored name; VWObjectNotFoundException if none. */
	static JSONObject find(String appSpaceName)
	{
		JSONObject appSpace = Region.named(Region.list(Region.data(), "appSpaces"), appSpaceName);
		if (appSpace == null)
			throw new VWObjectNotFoundException("vw.api.AppSpaceNotFound", "The application space {0} does not exist.", appSpaceName);
		return appSpace;
	}

	/** Whether the session's user, or one of the user's groups, is an administrator of the space. */
	static boolean mayAdminister(VWSession session, JSONObject appSpace)
	{
		return VWRole.isAmong(session.m_user, VWRole.strings(appSpace, "administrators"));
	}

	/**
	 * An application space that the session's user may administer; VWObjectNotFoundException if
	 * there is none of that name, VWServerException -714276796 if the user may not administer it.
	 */
	static VWApplicationSpace fetchWritable(VWSession session, String appSpaceName)
	{
		JSONObject appSpace = find(appSpaceName);
		if (!mayAdminister(session, appSpace))
			throw new VWServerException(-714276796, "vw.api.AppSpaceNoPermission", "{0} may not administer the application space {1}.", Region.str(session.m_user, "name"), appSpaceName);
		return new VWApplicationSpace(session, appSpace);
	}

	/** The application spaces that the session's user may administer. */
	static VWApplicationSpace[] fetchWritable(VWSession session)
	{
		List<VWApplicationSpace> writable = new ArrayList<VWApplicationSpace>();
		for (JSONObject appSpace : Region.list(Region.data(), "appSpaces"))
			if (mayAdminister(session, appSpace))
				writable.add(new VWApplicationSpace(session, appSpace));
		return writable.toArray(new VWApplicationSpace[writable.size()]);
	}

	/** A role of the space by name or authored name; VWObjectNotFoundException if there is none. */
	public VWRole getRole(String roleName)
	{
		return new VWRole(m_session, m_appSpace, VWRole.find(m_appSpace, roleName));
	}

	public VWRole[] getRoles()
	{
		List<JSONObject> roles = Region.list(m_appSpace, "roles");
		VWRole[] result = new VWRole[roles.size()];
		for (int i = 0; i < result.length; i++)
			result[i] = new VWRole(m_session, m_appSpace, roles.get(i));
		return result;
	}

	public String getName()
	{
		return Region.str(m_appSpace, "name");
	}

	public String getAuthoredName()
	{
		return Region.str(m_appSpace, "authoredName");
	}

	public String getDescription()
	{
		return Region.str(m_appSpace, "description");
	}

	public VWAttributeInfo getAttributeInfo()
	{
		return new VWAttributeInfo(Region.list(m_appSpace, "attributes"));
	}
}
