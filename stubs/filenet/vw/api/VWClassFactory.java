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
	public static Object VWWorkElement_getTranslatedFieldValue(VWQueueElement element, String fieldName, long magic)
	{
		throw new UnsupportedOperationException();
	}
	/** A work class's authored name: the region names work classes as they were authored. */
	public static String VWSession_translateToAuthored(VWSession session, String name, int magic)
	{
		org.apache.commons.json.JSONObject workClass = Region.workClass(name);
		return workClass == null ? name : Region.str(workClass, "name");
	}
}
