// Stand-in for the engine client API class filenet.vw.api.VWClassFactory: only the members that project files call.
package filenet.vw.api;

public class VWClassFactory
{
	public static String VWSession_getUserName(VWSession session, long magic)
	{
		return Region.str(session.m_user, "name");
	}

	/**
	 * A launch step element as createWorkflow gives it, that names its work object: a new, reserved
	 * work object number in the work class's roster. Its creation is logged, so the work class needs
	 * an event log.
	 */
	public static VWStepElement createWorkflow4REST(VWSession session, String workClassName)
	{
		org.apache.commons.json.JSONObject workClass = Region.launchableWorkClass(workClassName);
		String eventLog = Region.str(workClass, "eventLog");
		if (eventLog == null || eventLog.isEmpty())
			throw new VWServerException(-717094910, "vw.api.NoEventLog", "The work class {0} logs no create events.", workClassName);
		return new VWStepElement(session, Region.launchItem(workClass, Region.reserveWobNum(), session));
	}

	/** A queue field's value for display: the lock owner and participants by display name. */
	public static Object VWWorkElement_getTranslatedFieldValue(VWQueueElement element, String fieldName, long magic)
	{
		Object value = Region.fieldValue(element.m_item, fieldName);
		int type = Region.num(Region.find(Region.list(Region.workClass(Region.str(element.m_item, "workClass")), "fields"), "name", fieldName), "type");
		if (value == null || !"F_LockUser".equals(fieldName) && type != 64)
			return value;
		if (!(value instanceof java.util.List))
			return new VWParticipant(value.toString()).getDisplayName();
		java.util.List<?> names = (java.util.List<?>) value;
		String[] displayNames = new String[names.size()];
		for (int i = 0; i < displayNames.length; i++)
			displayNames[i] = new VWParticipant(names.get(i).toString()).getDisplayName();
		return displayNames;
	}

	/** A work class's authored name: the region names work classes as they were authored. */
	public static String VWSession_translateToAuthored(VWSession session, String name, int magic)
	{
		org.apache.commons.json.JSONObject workClass = Region.workClass(name);
		return workClass == null ? name : Region.str(workClass, "name");
	}
}
