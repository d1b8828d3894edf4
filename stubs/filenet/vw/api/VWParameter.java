// Stand-in for the engine client API class filenet.vw.api.VWParameter: a data field of the work
// class as a step's parameter.
package filenet.vw.api;

import org.apache.commons.json.JSONObject;

public class VWParameter
{
	private final JSONObject m_field;
	private final int m_mode;

	VWParameter(JSONObject field, int mode)
	{
		m_field = field;
		m_mode = mode;
	}

	public String getAuthoredName()
	{
		return Region.str(m_field, "name");
	}

	public int getMode()
	{
		return m_mode;
	}

	public String getName()
	{
		return Region.str(m_field, "name");
	}

	public int getFieldType()
	{
		return Region.num(m_field, "type");
	}

	public String getDescription()
	{
		return Region.str(m_field, "description");
	}

	public boolean isArray()
	{
		return Boolean.TRUE.equals(Region.get(m_field, "isArray"));
	}
}
