// Stand-in for the engine client API class filenet.vw.api.VWQueueElement: a work item of the region
// as a queue shows it.
package filenet.vw.api;

import java.util.Date;
import java.util.Map;

import org.apache.commons.json.JSONObject;

public class VWQueueElement
{
	final VWSession m_session;
	/** The work item (see Region). */
	final JSONObject m_item;

	VWQueueElement(VWSession session, JSONObject workItem)
	{
		m_session = session;
		m_item = workItem;
	}

	/** A participant by name; "(NONE)" for nobody. */
	static VWParticipant participant(String name)
	{
		return new VWParticipant(name == null ? "(NONE)" : name);
	}

	public String getWorkObjectNumber()
	{
		return Region.str(m_item, "wobNum");
	}

	public Object getFieldValue(String name)
	{
		if (!name.startsWith("F_") || "F_CaseFolder".equals(name) || "F_CaseTask".equals(name))
		{
			boolean declared = Region.find(Region.list(Region.workClass(Region.str(m_item, "workClass")), "fields"), "name", name) != null;
			if (!declared && !((Map<?, ?>) Region.get(m_item, "fields")).containsKey(name))
				throw new VWException("vw.api.FOGetFieldValueFieldNotFound", "The field {0} does not exist.", name);
		}
		return Region.fieldValue(m_item, name);
	}

	public String getStepName()
	{
		return Region.str(m_item, "stepName");
	}

	public boolean getCanReassign()
	{
		return !Boolean.FALSE.equals(Region.get(m_item, "canReassign"));
	}

	public VWParticipant getLockedUserPx()
	{
		return participant(Region.str(m_item, "lockedBy"));
	}

	public VWParticipant getBoundUserPx()
	{
		return participant(Region.str(m_item, "participant"));
	}

	/** 0 without a deadline, 1 before it, 2 once it has passed. */
	public int getStepDeadlineStatus()
	{
		Date deadline = Region.date(Region.str(m_item, "deadline"));
		if (deadline == null)
			return 0;
		return deadline.after(new Date()) ? 1 : 2;
	}

	public int getProcessorId()
	{
		return Region.num(Region.step(m_item), "stepProcessor");
	}

	/** 0 unlocked, 1 locked by this session's user, 2 locked by another user. */
	public int getLockedStatus()
	{
		String lockedBy = Region.str(m_item, "lockedBy");
		if (lockedBy == null)
			return 0;
		return lockedBy.equalsIgnoreCase(Region.str(m_session.m_user, "name")) ? 1 : 2;
	}

	public String getQueueName()
	{
		return Region.str(m_item, "queue");
	}

	/** A data field by the name of a column of the queue's work baskets (it shows the field of the column's authored name), else by field name. */
	public VWDataField getDataField(String name)
	{
		for (JSONObject basket : Region.list(Region.queue(getQueueName()), "workBaskets"))
		{
			JSONObject column = Region.find(Region.list(basket, "columns"), "name", name);
			if (column != null)
				return new VWDataField(getFieldValue(Region.str(column, "authoredName")));
		}
		return new VWDataField(getFieldValue(name));
	}
}
