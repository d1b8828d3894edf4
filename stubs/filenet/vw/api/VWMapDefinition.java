// Stand-in for the engine client API class filenet.vw.api.VWMapDefinition: only the members that project files call.
// A map of a work class of the region: its steps, then its compound steps.
package filenet.vw.api;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.json.JSONObject;

public class VWMapDefinition
{
	private final JSONObject m_workClass;
	private final JSONObject m_map;

	VWMapDefinition(JSONObject workClass, JSONObject map)
	{
		m_workClass = workClass;
		m_map = map;
	}

	public String getName()
	{
		return Region.str(m_map, "name");
	}

	public String getDescription()
	{
		return Region.str(m_map, "description");
	}

	public VWMapNode[] getSteps()
	{
		List<VWMapNode> nodes = new ArrayList<VWMapNode>();
		for (JSONObject step : Region.list(m_map, "steps"))
			nodes.add(new VWStepDefinition(m_workClass, step));
		for (JSONObject node : Region.list(m_map, "compoundSteps"))
			nodes.add(new VWMapNode(node));
		return nodes.toArray(new VWMapNode[0]);
	}

	public String getAuthoredName()
	{
		return Region.str(m_map, "name");
	}
}
