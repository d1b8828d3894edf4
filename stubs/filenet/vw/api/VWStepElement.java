// Stand-in for the engine client API class filenet.vw.api.VWStepElement: a work item of the region
// at its current step (or a launch step element not yet launched), with the step's parameters.
package filenet.vw.api;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import filenet.vw.base.DateHelper;

import org.apache.commons.json.JSONArray;
import org.apache.commons.json.JSONObject;

public class VWStepElement
{
	final VWSession m_session;
	/** The work item (see Region); for a launch step element, one not yet in the region. */
	final JSONObject m_item;

	VWStepElement(VWSession session, JSONObject workItem)
	{
		m_session = session;
		m_item = workItem;
	}

	public String getSubject()
	{
		return Region.str(m_item, "subject");
	}

	public String getStepName()
	{
		return Region.str(step(), "name");
	}

	public int getWorkOrderId()
	{
		return Region.num(m_item, "stepId");
	}

	public String getCurrentMapName()
	{
		return Region.str(m_item, "map");
	}

	public String getAuthoredCurrentMapName()
	{
		return Region.str(m_item, "map");
	}

	public String getStepDescription()
	{
		return Region.str(step(), "description");
	}

	public String getWorkflowName()
	{
		return Region.str(m_item, "workClass");
	}

	public String getWorkObjectNumber()
	{
		return Region.str(m_item, "wobNum");
	}

	/** F_UTAGID is the update tag, as a Double; the other names are queue fields. */
	public Object getProperty(String name)
	{
		if ("F_UTAGID".equals(name))
			return Double.valueOf(Region.num(m_item, "utag"));
		return new VWQueueElement(m_session, m_item).getFieldValue(name);
	}

	public java.util.Date getDeadline()
	{
		return Region.date(Region.str(m_item, "deadline"));
	}

	public java.util.Date getReminder()
	{
		return Region.date(Region.str(m_item, "reminder"));
	}

	public java.util.Date getLaunchDate()
	{
		return Region.date(Region.str(m_item, "launchDate"));
	}

	public int getOverdue()
	{
		return new VWQueueElement(m_session, m_item).getStepDeadlineStatus();
	}

	public String getOriginator()
	{
		return Region.str(m_item, "originator");
	}

	public String getSourceDoc()
	{
		return Region.str(m_item, "sourceDoc");
	}

	public String getWorkflowNumber()
	{
		return Region.str(m_item, "workflowNumber");
	}

	public boolean getCanReassign()
	{
		return new VWQueueElement(m_session, m_item).getCanReassign();
	}

	public boolean getCanReturnToSource()
	{
		return Region.get(m_item, "source") != null;
	}

	public String getComment()
	{
		return Region.str(m_item, "comment");
	}

	public VWParticipant getLockedUserPx()
	{
		return VWQueueElement.participant(Region.str(m_item, "lockedBy"));
	}

	public String getCurrentQueueName()
	{
		return Region.str(m_item, "queue");
	}

	/** The step's responses; null when it has none. */
	public String[] getStepResponses()
	{
		List<?> responses = (List<?>) Region.get(step(), "responses");
		return responses == null || responses.isEmpty() ? null : responses.toArray(new String[0]);
	}

	public String getSelectedResponse()
	{
		return Region.str(m_item, "selectedResponse");
	}

	public VWStepProcessorInfo fetchStepProcessorInfo()
	{
		return VWStepProcessorInfo.byId(Region.num(step(), "stepProcessor"));
	}

	/** The step's parameters whose field type is in the mask (all parameters are user defined). */
	public VWParameter[] getParameters(int fieldTypeMask, int fieldDefinedBy)
	{
		List<VWParameter> params = new ArrayList<VWParameter>();
		for (JSONObject p : Region.list(step(), "parameters"))
		{
			JSONObject field = field(Region.str(p, "name"));
			if ((Region.num(field, "type") & fieldTypeMask) != 0)
				params.add(new VWParameter(field, Region.num(p, "mode")));
		}
		return params.toArray(new VWParameter[0]);
	}

	public Object getParameterValue(String name)
	{
		return toValue(field(name), Region.get((Map<?, ?>) Region.get(m_item, "fields"), name));
	}

	public String getRosterName()
	{
		return Region.str(m_item, "roster");
	}

	/** The step definition the work item stands at. */
	JSONObject step()
	{
		return Region.step(m_item);
	}

	/** The work class's definition of a data field. */
	JSONObject field(String name)
	{
		return Region.find(Region.list(Region.workClass(Region.str(m_item, "workClass")), "fields"), "name", name);
	}

	/**
	 * A field value as the region holds it, as the API gives it: times as Dates, attachments as
	 * VWAttachments, participants as VWParticipants, arrays as arrays of those.
	 */
	static Object toValue(JSONObject field, Object stored)
	{
		int type = Region.num(field, "type");
		if (stored instanceof List)
		{
			List<?> list = (List<?>) stored;
			Object array = Array.newInstance(type == 32 ? VWAttachment.class : type == 64 ? VWParticipant.class : type == 16 ? Date.class : Object.class, list.size());
			for (int i = 0; i < list.size(); i++)
				Array.set(array, i, toValue(field, list.get(i)));
			return array;
		}
		if (stored == null)
			return null;
		switch (type)
		{
			case 16: return Region.date(stored.toString());
			case 32: return VWAttachment.fromJSON((JSONObject) stored);
			case 64: return new VWParticipant(stored.toString());
			default: return stored;
		}
	}

	/** An API value as the region holds it: the reverse of toValue. */
	static Object toStored(Object value)
	{
		if (value != null && value.getClass().isArray())
		{
			JSONArray list = new JSONArray();
			for (int i = 0; i < Array.getLength(value); i++)
				list.add(toStored(Array.get(value, i)));
			return list;
		}
		if (value instanceof Date)
			return DateHelper.convertDateToUTCString((Date) value);
		if (value instanceof VWAttachment)
			return ((VWAttachment) value).toJSON();
		if (value instanceof VWParticipant)
			return value.toString();
		return value;
	}

	/** The workflow of the work item: the work items of the same workflow number in its roster. */
	public VWProcess fetchProcess()
	{
		return new VWProcess(Region.workflowItems(getRosterName(), getWorkflowNumber()));
	}
	public void doLock(boolean overrideLock)
	{
		throw new UnsupportedOperationException();
	}
	public void doSave(boolean unlock)
	{
		throw new UnsupportedOperationException();
	}
	public void doAbort()
	{
		throw new UnsupportedOperationException();
	}
	public void doDispatch()
	{
		throw new UnsupportedOperationException();
	}
	public void doReassign(String participant, boolean delegateFlag, String queueName)
	{
		throw new UnsupportedOperationException();
	}
	public void doReassignByDomain(String domainDn, String participant, boolean delegateFlag, String queueName)
	{
		throw new UnsupportedOperationException();
	}
	public void doReturnToSource()
	{
		throw new UnsupportedOperationException();
	}
	public void setSelectedResponse(String response)
	{
		throw new UnsupportedOperationException();
	}
	public void setComment(String comment)
	{
		throw new UnsupportedOperationException();
	}
	public void setParameterValue(String name, Object value, boolean compareValue)
	{
		throw new UnsupportedOperationException();
	}
}
