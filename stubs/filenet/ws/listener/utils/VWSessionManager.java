// Stand-in for the web-services listener's session pool filenet.ws.listener.utils.VWSessionManager.
// The stand-in pools nothing: it hands out sessions that are not logged on, so the servlet logs
// on itself and caches the session in its HTTP session.
package filenet.ws.listener.utils;

import filenet.vw.api.VWSession;

public class VWSessionManager
{
	public static VWSession getVWSessionWithGuaranteedSubject(String subjectKey, String connectionPoint, String ceUri)
	{
		return null;
	}

	public static VWSession getVWSession(String userName, String password, String connectionPoint, String ceUri)
	{
		return new VWSession();
	}

	public static void unlock()
	{
	}
}
