// Stand-in for the engine client API class filenet.vw.api.VWStepDefinition: only the members that project files call.
// A step of a map of the region, with its queue (none for the launch step) and parameters.
package filenet.vw.api;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.json.JSONObject;

public class VWStepDefinition extends filenet.vw.api.VWMapNode
{
	private final JSONObject m_workClass;

	VWStepDefinition(JSONObject workClass, JSONObject step)
	{
		super(step);
		m_workClass = workClass;
	}

	public String getRequestedInterface()
	{
		return Region.str(m_node, "requestedInterface");
	}

	public String getQueueName()
	{
		return Region.str(m_node, "queue");
	}

	public VWParameterDefinition[] getParameterDefinitions()
	{
		List<VWParameterDefinition> params = new ArrayList<VWParameterDefinition>();
		for (JSONObject p : Region.list(m_node, "parameters"))
			params.add(new VWParameterDefinition(Region.find(Region.list(m_workClass, "fields"), "name", Region.str(p, "name")), p));
		return params.toArray(new VWParameterDefinition[0]);
	}
}
