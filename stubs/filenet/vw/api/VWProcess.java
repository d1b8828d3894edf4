// Stand-in for the engine client API class filenet.vw.api.VWProcess: only the members that project files call.
// A workflow of the region: its work items (one workflow number) and the milestones they reached.
package filenet.vw.api;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.json.JSONObject;

public class VWProcess
{
	private final List<JSONObject> m_items;

	VWProcess(List<JSONObject> workItems)
	{
		m_items = workItems;
	}

	/**
	 * The milestones of the work class's steps, in map and step order, up to the given level (1 is
	 * the most important). A milestone reached more than once (its step reached again) has one time
	 * per occurrence: lastOnly gives one element per milestone with its latest time, otherwise one
	 * per occurrence, earliest first. A milestone not reached has one element without a time, which
	 * reachedOnly leaves out.
	 */
	public VWMilestoneElement[] fetchFilteredWorkflowMilestones(int level, boolean lastOnly, boolean reachedOnly)
	{
		List<VWMilestoneElement> result = new ArrayList<VWMilestoneElement>();
		if (m_items.isEmpty())
			return new VWMilestoneElement[0];
		JSONObject workClass = Region.workClass(Region.str(m_items.get(0), "workClass"));
		synchronized (Region.class)
		{
			for (JSONObject map : Region.list(workClass, "maps"))
				for (JSONObject step : Region.list(map, "steps"))
					for (JSONObject milestone : Region.list(step, "milestones"))
					{
						if (Region.num(milestone, "level") > level)
							continue;
						List<String> times = new ArrayList<String>();
						for (JSONObject item : m_items)
							times.addAll(Region.reachedTimes(item, Region.num(milestone, "id")));
						times.sort((a, b) -> Region.date(a).compareTo(Region.date(b)));
						if (lastOnly && times.size() > 1)
							times = times.subList(times.size() - 1, times.size());
						if (times.isEmpty() && !reachedOnly)
							times.add(null);
						for (String time : times)
							result.add(new VWMilestoneElement(map, step, milestone, Region.date(time)));
					}
		}
		return result.toArray(new VWMilestoneElement[0]);
	}
}
