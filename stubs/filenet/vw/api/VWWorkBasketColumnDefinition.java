// Stand-in for the engine client API class filenet.vw.api.VWWorkBasketColumnDefinition: only the members that project files call.
// A column of a work basket definition of the region.
package filenet.vw.api;

import org.apache.commons.json.JSONObject;

public class VWWorkBasketColumnDefinition
{
	final JSONObject m_column;

	VWWorkBasketColumnDefinition(JSONObject column)
	{
		m_column = column;
	}

	public String getAuthoredName()
	{
		return Region.str(m_column, "authoredName");
	}

	public String getName()
	{
		return Region.str(m_column, "name");
	}

	public String getPrompt()
	{
		return Region.str(m_column, "prompt");
	}

	public int getType()
	{
		return Region.num(m_column, "type");
	}
}
