// Stand-in for the engine client API class filenet.vw.api.VWQueueDefinition: only the members that project files call.
// The definition of a queue of the region: type, connector flag, exposed fields, indexes, work baskets.
package filenet.vw.api;

import java.util.List;

import org.apache.commons.json.JSONObject;

public class VWQueueDefinition
{
	private final JSONObject m_queue;

	VWQueueDefinition(JSONObject queue)
	{
		m_queue = queue;
	}

	public VWIndexDefinition[] getIndexes()
	{
		List<JSONObject> indexes = Region.list(m_queue, "indexes");
		VWIndexDefinition[] defs = new VWIndexDefinition[indexes.size()];
		for (int i = 0; i < defs.length; i++)
			defs[i] = new VWIndexDefinition(indexes.get(i));
		return defs;
	}

	public int getQueueType()
	{
		return Region.num(m_queue, "type");
	}

	public boolean getIsConnectorQueue()
	{
		return Boolean.TRUE.equals(Region.get(m_queue, "isConnectorQueue"));
	}

	public String getName()
	{
		return Region.str(m_queue, "name");
	}

	public VWWorkBasketDefinition[] getWorkBasketDefinitions()
	{
		List<JSONObject> baskets = Region.list(m_queue, "workBaskets");
		VWWorkBasketDefinition[] defs = new VWWorkBasketDefinition[baskets.size()];
		for (int i = 0; i < defs.length; i++)
			defs[i] = new VWWorkBasketDefinition(baskets.get(i));
		return defs;
	}

	/** The exposed field of the queue (here its name), or null if the queue exposes no such field. */
	public Object getField(String name)
	{
		Object fields = Region.get(m_queue, "fields");
		return fields instanceof List && ((List<?>) fields).contains(name) ? name : null;
	}
}
