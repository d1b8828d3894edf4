// Stand-in for the engine client API class filenet.vw.api.VWApplicationSpaceDefinition: only the members that project files call.
// The definition of an application space of the region.
package filenet.vw.api;

import org.apache.commons.json.JSONObject;

public class VWApplicationSpaceDefinition
{
	private final JSONObject m_space;

	VWApplicationSpaceDefinition(JSONObject space)
	{
		m_space = space;
	}

	public String getAuthoredName()
	{
		return Region.str(m_space, "authoredName");
	}

	public int getObjId()
	{
		return Region.num(m_space, "id");
	}

	public String getName()
	{
		return Region.str(m_space, "name");
	}

	public String getDescription()
	{
		return Region.str(m_space, "description");
	}
}
