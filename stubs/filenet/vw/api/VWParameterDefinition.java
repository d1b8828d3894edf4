// Stand-in for the engine client API class filenet.vw.api.VWParameterDefinition: only the members that project files call.
// A parameter of a step of the region: a data field of the work class with the step's mode.
package filenet.vw.api;

import org.apache.commons.json.JSONObject;

public class VWParameterDefinition
{
	private final JSONObject m_field;
	private final JSONObject m_param;

	VWParameterDefinition(JSONObject field, JSONObject param)
	{
		m_field = field;
		m_param = param;
	}

	public String getName()
	{
		return Region.str(m_param, "name");
	}

	public String getDescription()
	{
		return Region.str(m_field, "description");
	}

	/** The expression the parameter is bound to: the parameter's "value", else its field's name. */
	public String getValue()
	{
		String value = Region.str(m_param, "value");
		return value != null ? value : Region.str(m_param, "name");
	}

	public int getDataType()
	{
		return Region.num(m_field, "type");
	}

	public boolean getIsArray()
	{
		return Boolean.TRUE.equals(Region.get(m_field, "isArray"));
	}

	public int getMode()
	{
		return Region.num(m_param, "mode");
	}
}
