// Stand-in for the engine client API class filenet.vw.api.VWSystemConfiguration: only the members that project files call.
// The region's system configuration: its queue and application space definitions from the data file.
package filenet.vw.api;

import java.util.List;

import org.apache.commons.json.JSONObject;

public class VWSystemConfiguration
{
	VWSystemConfiguration()
	{
	}

	public VWQueueDefinition[] getQueueDefinitions()
	{
		List<JSONObject> queues = Region.list(Region.data(), "queues");
		VWQueueDefinition[] defs = new VWQueueDefinition[queues.size()];
		for (int i = 0; i < defs.length; i++)
			defs[i] = new VWQueueDefinition(queues.get(i));
		return defs;
	}

	public VWApplicationSpaceDefinition[] getApplicationSpaceDefinitions()
	{
		List<JSONObject> spaces = Region.list(Region.data(), "appSpaces");
		VWApplicationSpaceDefinition[] defs = new VWApplicationSpaceDefinition[spaces.size()];
		for (int i = 0; i < defs.length; i++)
			defs[i] = new VWApplicationSpaceDefinition(spaces.get(i));
		return defs;
	}
}
