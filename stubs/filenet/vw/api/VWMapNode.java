// Stand-in for the engine client API class filenet.vw.api.VWMapNode: only the members that project files call.
// A node of a map of the region: a compound step, or (as VWStepDefinition) a step.
package filenet.vw.api;

import org.apache.commons.json.JSONObject;

public class VWMapNode
{
	final JSONObject m_node;

	VWMapNode(JSONObject node)
	{
		m_node = node;
	}

	public int getStepId()
	{
		return Region.num(m_node, "id");
	}

	public String getName()
	{
		return Region.str(m_node, "name");
	}

	public String getDescription()
	{
		return Region.str(m_node, "description");
	}

	public VWAttributeInfo getAttributeInfo()
	{
		return new VWAttributeInfo(Region.list(m_node, "attributes"));
	}
}
