// Stand-in for the engine client API class filenet.vw.api.VWParticipant: a user or group of the
// region by name.
package filenet.vw.api;

import org.apache.commons.json.JSONObject;

public class VWParticipant
{
	private final String m_name;

	public VWParticipant(String name)
	{
		m_name = name;
	}

	private JSONObject entry()
	{
		JSONObject user = Region.user(m_name);
		return user != null ? user : Region.group(m_name);
	}

	public String getDisplayName()
	{
		String displayName = Region.str(entry(), "displayName");
		return displayName == null ? m_name : displayName;
	}

	public boolean isGroup()
	{
		return Region.user(m_name) == null && Region.group(m_name) != null;
	}

	public String getDomainName()
	{
		return Region.str(Region.domainOf(entry()), "name");
	}

	public String getParticipantName()
	{
		return m_name;
	}

	public long getUserId()
	{
		JSONObject entry = entry();
		return entry == null ? -1 : Region.num(entry, "id");
	}

	public String toString()
	{
		return m_name;
	}
}
