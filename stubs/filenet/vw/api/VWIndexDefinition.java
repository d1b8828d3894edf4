// Stand-in for the engine client API class filenet.vw.api.VWIndexDefinition: only the members that project files call.
// An index of a queue of the region: its name and fields.
package filenet.vw.api;

import java.util.List;

import org.apache.commons.json.JSONObject;

public class VWIndexDefinition
{
	private final JSONObject m_index;

	VWIndexDefinition(JSONObject index)
	{
		m_index = index;
	}

	public String[] getFieldNames()
	{
		Object fields = Region.get(m_index, "fields");
		return fields instanceof List ? ((List<?>) fields).toArray(new String[0]) : null;
	}

	public String getName()
	{
		return Region.str(m_index, "name");
	}
}
