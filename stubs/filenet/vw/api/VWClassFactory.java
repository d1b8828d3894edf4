// Stand-in for the engine client API class filenet.vw.api.VWClassFactory: only the members that project files call.
package filenet.vw.api;

public class VWClassFactory
{
	public static String VWSession_getUserName(VWSession session, long magic)
	{
		return Region.str(session.m_user, "name");
	}
	public static VWStepElement createWorkflow4REST(VWSession session, String workClassName)
	{
		throw new UnsupportedOperationException();
	}
	public static Object VWWorkElement_getTranslatedFieldValue(VWQueueElement element, String fieldName, long magic)
	{
		throw new UnsupportedOperationException();
	}
	public static String VWSession_translateToAuthored(VWSession session, String name, int magic)
	{
		throw new UnsupportedOperationException();
	}
}
