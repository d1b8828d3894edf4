// Stand-in for the engine client API class filenet.vw.api.VWStepProcessorInfo: a step processor of
// the region's "stepProcessors" list.
package filenet.vw.api;

import java.util.Hashtable;
import java.util.Map;

import org.apache.commons.json.JSONObject;

/**
 * Each getter reads one key of the wrapped JSON entry, and getLocations copies its locations map
 * into a new Hashtable, parsing each key as an Integer.
 */
public class VWStepProcessorInfo
{
	private final JSONObject m_processor;

	VWStepProcessorInfo(JSONObject processor)
	{
		m_processor = processor;
	}

	/** The step processor with that id, or null. */
	static VWStepProcessorInfo byId(int id)
	{
		JSONObject processor = Region.find(Region.list(Region.data(), "stepProcessors"), "id", Integer.toString(id));
		return processor == null ? null : new VWStepProcessorInfo(processor);
	}

	public String getName()
	{
		return Region.str(m_processor, "name");
	}

	public int getId()
	{
		return Region.num(m_processor, "id");
	}

	public int getAppType()
	{
		return Region.num(m_processor, "appType");
	}

	public int getProcessorType()
	{
		return Region.num(m_processor, "processorType");
	}

	public int getWidth()
	{
		return Region.num(m_processor, "width");
	}

	public int getHeight()
	{
		return Region.num(m_processor, "height");
	}

	public String getApplicationName()
	{
		return Region.str(m_processor, "applicationName");
	}

	public Hashtable<Integer, String> getLocations()
	{
		Hashtable<Integer, String> locations = new Hashtable<Integer, String>();
		Map<?, ?> map = (Map<?, ?>) Region.get(m_processor, "locations");
		if (map != null)
			for (Map.Entry<?, ?> e : map.entrySet())
				locations.put(Integer.valueOf(e.getKey().toString()), e.getValue().toString());
		return locations;
	}
}
