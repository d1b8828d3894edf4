// Stand-in for the engine client API class filenet.vw.api.VWRole: only the members that project files call.
package filenet.vw.api;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import filenet.vw.base.VWObjectNotFoundException;

import org.apache.commons.json.JSONArray;
import org.apache.commons.json.JSONObject;

public class VWRole
{
	private final VWSession m_session;
	private final JSONObject m_appSpace;
	private final JSONObject m_role;

	public VWRole(VWSession session, String roleName, String appSpaceName)
	{
		this(session, VWApplicationSpace.find(appSpaceName), roleName);
	}

	private VWRole(VWSession session, JSONObject appSpace, String roleName)
	{
		this(session, appSpace, find(appSpace, roleName));
	}

	VWRole(VWSession session, JSONObject appSpace, JSONObject role)
	{
		m_session = session;
		m_appSpace = appSpace;
		m_role = role;
	}

	/** A role of the application space by name or authored name; VWObjectNotFoundException if none. */
	static JSONObject find(JSONObject appSpace, String roleName)
	{
		JSONObject role = Region.named(Region.list(appSpace, "roles"), roleName);
		if (role == null)
			throw new VWObjectNotFoundException("vw.api.RoleNotFound", "The role {0} does not exist in the application space {1}.", roleName, Region.str(appSpace, "name"));
		return role;
	}

	/** The roles of an application space: all, or only those of which the session's user is a member. */
	static VWRole[] fetchRoles(VWSession session, JSONObject appSpace, boolean onlyMember)
	{
		List<VWRole> roles = new ArrayList<VWRole>();
		for (JSONObject role : Region.list(appSpace, "roles"))
			if (!onlyMember || isMember(session, role))
				roles.add(new VWRole(session, appSpace, role));
		return roles.toArray(new VWRole[roles.size()]);
	}

	/** Whether the session's user, or one of the user's groups, is a member of the role. */
	static boolean isMember(VWSession session, JSONObject role)
	{
		return isAmong(session.m_user, members(role));
	}

	/** Whether the user's name or one of the user's groups is among the names, ignoring case. */
	static boolean isAmong(JSONObject user, String[] names)
	{
		if (user == null)
			return false;
		List<Object> own = new ArrayList<Object>();
		own.add(Region.str(user, "name"));
		if (Region.get(user, "groups") instanceof List)
			own.addAll((List<?>) Region.get(user, "groups"));
		for (Object o : own)
			if (indexOf(Arrays.asList(names), String.valueOf(o)) >= 0)
				return true;
		return false;
	}

	/** The member names (users and groups) of a role. */
	static String[] members(JSONObject role)
	{
		return strings(role, "members");
	}

	/** The strings of a list value of a region entry, read under the region's lock; empty if none. */
	static String[] strings(JSONObject entry, String key)
	{
		synchronized (Region.class)
		{
			Object value = Region.get(entry, key);
			if (!(value instanceof List))
				return new String[0];
			List<?> list = (List<?>) value;
			String[] result = new String[list.size()];
			for (int i = 0; i < result.length; i++)
				result[i] = String.valueOf(list.get(i));
			return result;
		}
	}

	/**
	 * Removes the deletions from a role's members and then adds the additions, user or group names
	 * of the region (ignoring case; a name that is neither fails with a VWException and changes
	 * nothing). A change moves the role's revision on. Returns the members after the change.
	 */
	@SuppressWarnings("unchecked")
	static String[] changeMembers(JSONObject role, String[] deletions, String[] additions)
	{
		List<String> added = new ArrayList<String>();
		for (String name : additions == null ? new String[0] : additions)
		{
			JSONObject participant = Region.user(name);
			if (participant == null)
				participant = Region.group(name);
			if (participant == null)
				throw new VWException("vw.api.UnknownParticipant", "{0} is neither a user nor a group.", name);
			added.add(Region.str(participant, "name"));
		}
		synchronized (Region.class)
		{
			JSONArray members = new JSONArray();
			members.addAll(Arrays.asList(members(role)));
			boolean changed = false;
			for (String name : deletions == null ? new String[0] : deletions)
			{
				int i = indexOf(members, name);
				if (i >= 0)
				{
					members.remove(i);
					changed = true;
				}
			}
			for (String name : added)
			{
				if (indexOf(members, name) < 0)
				{
					members.add(name);
					changed = true;
				}
			}
			if (changed)
			{
				role.put((Object) "members", members);
				role.put((Object) "revision", Region.num(role, "revision") + 1);
			}
			return members(role);
		}
	}

	private static int indexOf(List<?> names, String name)
	{
		for (int i = 0; i < names.size(); i++)
			if (String.valueOf(names.get(i)).equalsIgnoreCase(name))
				return i;
		return -1;
	}

	private static VWParticipant[] participants(String[] names)
	{
		VWParticipant[] participants = new VWParticipant[names.length];
		for (int i = 0; i < names.length; i++)
			participants[i] = new VWParticipant(names[i]);
		return participants;
	}

	public VWParticipant[] refreshParticipants()
	{
		return participants(members(m_role));
	}

	public VWParticipant[] saveParticipants(String[] deletions, String[] additions)
	{
		if (!VWApplicationSpace.mayAdminister(m_session, m_appSpace))
			throw new VWServerException(-714276796, "vw.api.RoleNoPermission", "{0} may not change the members of the role {1}.", Region.str(m_session.m_user, "name"), getName());
		return participants(changeMembers(m_role, deletions, additions));
	}

	public VWParticipant[] getParticipants()
	{
		return participants(members(m_role));
	}

	public String getName()
	{
		return Region.str(m_role, "name");
	}

	public String getAuthoredName()
	{
		return Region.str(m_role, "authoredName");
	}

	public String getDescription()
	{
		return Region.str(m_role, "description");
	}

	public int getId()
	{
		return Region.num(m_role, "id");
	}

	public int getRevision()
	{
		synchronized (Region.class)
		{
			return Region.num(m_role, "revision");
		}
	}

	public String getHomePageURL()
	{
		return Region.str(m_role, "homePage");
	}

	public VWAttributeInfo getAttributeInfo()
	{
		return new VWAttributeInfo(Region.list(m_role, "attributes"));
	}

	public WorkBasketReference[] getWorkBasketReferences()
	{
		List<JSONObject> refs = Region.list(m_role, "workBaskets");
		WorkBasketReference[] result = new WorkBasketReference[refs.size()];
		for (int i = 0; i < result.length; i++)
			result[i] = new WorkBasketReference(Region.str(refs.get(i), "queue"), Region.str(refs.get(i), "workBasket"));
		return result;
	}

	/** A work basket that the role refers to, by its queue and its authored name. */
	public VWWorkBasket fetchWorkBasket(String queueName, String workBasketName)
	{
		for (WorkBasketReference ref : getWorkBasketReferences())
		{
			JSONObject basket = ref.basket();
			if (basket != null && ref.m_queue.equalsIgnoreCase(queueName)
				&& workBasketName.equalsIgnoreCase(Region.str(basket, "authoredName")))
				return new VWWorkBasket(m_session, Region.queue(ref.m_queue), basket);
		}
		throw new VWObjectNotFoundException("vw.api.WorkBasketNotFound", "The role {0} refers to no work basket {1} of the queue {2}.", getName(), workBasketName, queueName);
	}

	/** A role's reference to a work basket: its queue and the basket's authored name. */
	public static class WorkBasketReference
	{
		final String m_queue;
		final String m_authoredName;

		WorkBasketReference(String queue, String authoredName)
		{
			m_queue = queue;
			m_authoredName = authoredName;
		}

		/** The referenced basket's entry in its queue, or null. */
		JSONObject basket()
		{
			return Region.find(Region.list(Region.queue(m_queue), "workBaskets"), "authoredName", m_authoredName);
		}

		public String getQueueName()
		{
			return m_queue;
		}

		public String getWorkBasketName()
		{
			String name = Region.str(basket(), "name");
			return name == null ? m_authoredName : name;
		}

		public String getWorkBasketAuthoredName()
		{
			return m_authoredName;
		}
	}
}
