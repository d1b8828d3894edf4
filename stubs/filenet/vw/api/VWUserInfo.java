// Stand-in for the engine client API class filenet.vw.api.VWUserInfo: a user entry of the region.
package filenet.vw.api;

import org.apache.commons.json.JSONObject;

public class VWUserInfo
{
	private final JSONObject m_user;

	VWUserInfo(JSONObject user)
	{
		m_user = user;
	}

	public VWParticipant getNamePx()
	{
		return new VWParticipant(getName());
	}

	public String getEMailAddress()
	{
		return Region.str(m_user, "email");
	}

	public String getName()
	{
		return Region.str(m_user, "name");
	}
}
