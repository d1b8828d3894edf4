// Stand-in for the engine client API class filenet.vw.api.VWStepElement: a work item of the region
// at its current step (or a launch step element not yet launched), with the step's parameters.
package filenet.vw.api;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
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
	/** Changes not yet saved: "selectedResponse", "comment" and "fields.<name>" to stored values. */
	final Map<String, Object> m_pending = new LinkedHashMap<String, Object>();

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
		// fieldDefinedBy is ignored in this stub. The engine API uses it to pick system defined
		// fields, user defined fields, or both.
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
		synchronized (Region.class)
		{
			String lockedBy = Region.str(m_item, "lockedBy");
			if (lockedBy != null && !lockedBy.equalsIgnoreCase(user()) && !overrideLock)
				throw new VWException("vw.api.StepElementLocked", "The work item {0} is locked by {1}.", getWorkObjectNumber(), lockedBy);
			if (user().equalsIgnoreCase(lockedBy))
				return;
			m_item.put((Object) "lockedBy", user());
			Region.touch(m_item);
		}
	}

	/** Saves the pending changes; unlock also releases the lock. */
	public void doSave(boolean unlock)
	{
		synchronized (Region.class)
		{
			checkLocked();
			savePending();
			if (unlock)
				m_item.put((Object) "lockedBy", null);
			Region.touch(m_item);
		}
	}

	/** Releases the lock; the pending changes are dropped. */
	public void doAbort()
	{
		synchronized (Region.class)
		{
			checkLocked();
			m_pending.clear();
			m_item.put((Object) "lockedBy", null);
			Region.touch(m_item);
		}
	}

	/**
	 * Saves, unlocks, marks the step's milestones reached and moves the work item to the next step
	 * of its map; after the last step the work item is complete (no queue).
	 */
	public void doDispatch()
	{
		synchronized (Region.class)
		{
			checkLocked();
			if (getStepResponses() != null && getSelectedResponse() == null && m_pending.get("selectedResponse") == null)
				throw new VWException("vw.api.StepElementNoResponse", "Select a response before the work item {0} is dispatched.", getWorkObjectNumber());
			savePending();
			String now = Region.now();
			Region.reachMilestones(m_item, step(), now);
			JSONObject next = Region.nextStep(Region.find(Region.list(Region.workClass(getWorkflowName()), "maps"), "name", getCurrentMapName()), step());
			if (next != null)
			{
				Region.enterStep(m_item, next);
				m_item.put((Object) "createTime", now);
			}
			else
			{
				m_item.put((Object) "queue", null);
				m_item.put((Object) "participant", null);
			}
			m_item.put((Object) "lockedBy", null);
			m_item.put((Object) "selectedResponse", null);
			m_item.put((Object) "source", null);
			Region.touch(m_item);
		}
	}

	/**
	 * Saves and moves the work item to the participant's Inbox, or to the named work queue bound to
	 * the participant, and unlocks it. The place it came from is kept for doReturnToSource; a
	 * delegated work item cannot be reassigned again until it is returned.
	 */
	public void doReassign(String participant, boolean delegateFlag, String queueName)
	{
		synchronized (Region.class)
		{
			checkLocked();
			if (Region.user(participant) == null)
				throw new VWException("vw.api.StepElementUnknownParticipant", "The participant {0} does not exist.", participant);
			JSONObject queue = m_session.getQueue(queueName == null ? "Inbox" : queueName).m_queue;
			savePending();
			JSONObject source = new JSONObject();
			source.put((Object) "queue", Region.get(m_item, "queue"));
			source.put((Object) "participant", Region.get(m_item, "participant"));
			source.put((Object) "canReassign", getCanReassign());
			m_item.put((Object) "source", source);
			m_item.put((Object) "queue", Region.str(queue, "name"));
			m_item.put((Object) "participant", Region.str(Region.user(participant), "name"));
			m_item.put((Object) "canReassign", getCanReassign() && !delegateFlag);
			m_item.put((Object) "lockedBy", null);
			Region.touch(m_item);
		}
	}

	/** doReassign to a participant of the security domain with that distinguished name. */
	public void doReassignByDomain(String domainDn, String participant, boolean delegateFlag, String queueName)
	{
		JSONObject user = Region.user(participant);
		if (user == null || !domainDn.equalsIgnoreCase(Region.str(Region.domainOf(user), "dn")))
			throw new VWException("vw.api.StepElementUnknownParticipant", "The participant {0} does not exist in {1}.", participant, domainDn);
		doReassign(participant, delegateFlag, queueName);
	}

	/** Saves and moves a reassigned work item back to where it came from, and unlocks it. */
	public void doReturnToSource()
	{
		synchronized (Region.class)
		{
			checkLocked();
			Map<?, ?> source = (Map<?, ?>) Region.get(m_item, "source");
			if (source == null)
				throw new VWException("vw.api.StepElementNoSource", "The work item {0} was not reassigned.", getWorkObjectNumber());
			savePending();
			m_item.put((Object) "queue", source.get("queue"));
			m_item.put((Object) "participant", source.get("participant"));
			m_item.put((Object) "canReassign", source.get("canReassign"));
			m_item.put((Object) "source", null);
			m_item.put((Object) "lockedBy", null);
			Region.touch(m_item);
		}
	}

	public void setSelectedResponse(String response)
	{
		String[] responses = getStepResponses();
		if (responses == null || !Arrays.asList(responses).contains(response))
			throw new VWException("vw.api.StepElementInvalidResponse", "{0} is not a response of the step {1}.", response, getStepName());
		keep("selectedResponse", response);
	}

	public void setComment(String comment)
	{
		keep("comment", comment);
	}

	/**
	 * Keeps the new value of a writable parameter of the step until the next save; a launch step
	 * element not yet launched takes a launch value (see Region.setLaunchValue) at once.
	 */
	public void setParameterValue(String name, Object value, boolean compareValue)
	{
		// compareValue is ignored in this stub on both paths. In the engine API, true sets the
		// value only when it differs from the current one.
		if (getWorkflowNumber() == null)
		{
			Region.setLaunchValue(m_item, name, value);
			return;
		}
		JSONObject param = Region.find(Region.list(step(), "parameters"), "name", name);
		if (param == null || Region.num(param, "mode") == 1)
			throw new VWException("vw.api.StepElementParameterNotWritable", "The step {0} has no writable parameter {1}.", getStepName(), name);
		m_pending.put("fields." + Region.str(param, "name"), toStored(value));
	}

	/** Keeps a change until the next save; a launch step element not yet launched is never saved, so it takes the change at once. */
	private void keep(String key, Object value)
	{
		m_pending.put(key, value);
		if (getWorkflowNumber() == null)
			savePending();
	}

	/** The session's user name. */
	private String user()
	{
		return Region.str(m_session.m_user, "name");
	}

	/** The work item must be locked by the session's user. */
	private void checkLocked()
	{
		if (!user().equalsIgnoreCase(Region.str(m_item, "lockedBy")))
			throw new VWException("vw.api.StepElementNotLocked", "The work item {0} is not locked by {1}.", getWorkObjectNumber(), user());
	}

	/** Writes the pending changes into the work item. */
	@SuppressWarnings("unchecked")
	private void savePending()
	{
		Map<Object, Object> fields = (Map<Object, Object>) Region.get(m_item, "fields");
		for (Map.Entry<String, Object> change : m_pending.entrySet())
		{
			if (change.getKey().startsWith("fields."))
				fields.put(change.getKey().substring(7), change.getValue());
			else
				m_item.put((Object) change.getKey(), change.getValue());
		}
		m_pending.clear();
	}
}
