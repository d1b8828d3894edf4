// Stand-in for the engine client API class filenet.vw.api.VWMilestoneElement: only the members that project files call.
// A milestone of a step of the region, with the time a workflow reached it (null if not reached).
package filenet.vw.api;

import java.util.Date;

import org.apache.commons.json.JSONObject;

public class VWMilestoneElement
{
	private final JSONObject m_map;
	private final JSONObject m_step;
	private final JSONObject m_milestone;
	private final Date m_reached;

	VWMilestoneElement(JSONObject map, JSONObject step, JSONObject milestone, Date reached)
	{
		m_map = map;
		m_step = step;
		m_milestone = milestone;
		m_reached = reached;
	}

	public String getName()
	{
		return Region.str(m_milestone, "name");
	}

	public int getLevel()
	{
		return Region.num(m_milestone, "level");
	}

	public java.util.Date getTimestamp()
	{
		return m_reached;
	}

	public String getMessage()
	{
		return Region.str(m_milestone, "message");
	}

	public int getMilestoneId()
	{
		return Region.num(m_milestone, "id");
	}

	public String getInstructionSheetName()
	{
		return Region.str(m_map, "name");
	}

	public int getInstructionSheetId()
	{
		return Region.num(m_map, "id");
	}

	public int getStepId()
	{
		return Region.num(m_step, "id");
	}
}
