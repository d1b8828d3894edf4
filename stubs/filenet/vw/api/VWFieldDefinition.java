// Stand-in for the engine client API class filenet.vw.api.VWFieldDefinition: only the members that project files call.
// A data field of a work class of the region.
package filenet.vw.api;

import org.apache.commons.json.JSONObject;

public class VWFieldDefinition
{
	private final JSONObject m_field;

	VWFieldDefinition(JSONObject field)
	{
		m_field = field;
	}

	public String getName()
	{
		return Region.str(m_field, "name");
	}

	public String getDescription()
	{
		return Region.str(m_field, "description");
	}

	public int getFieldType()
	{
		return Region.num(m_field, "type");
	}

	public boolean isArray()
	{
		return Boolean.TRUE.equals(Region.get(m_field, "isArray"));
	}

	public int getMergeType()
	{
		return Region.num(m_field, "mergeType");
	}
}
