// Stand-in for the engine client API class filenet.vw.api.VWCreateLiveWOResult: only the members that project files call.
// The outcome of creating one work object: the stand-in engine throws on failure, so it is a success.
package filenet.vw.api;

public class VWCreateLiveWOResult
{
	private final String m_wobNum;

	VWCreateLiveWOResult(String wobNum)
	{
		m_wobNum = wobNum;
	}

	public boolean success()
	{
		return m_wobNum != null;
	}

	public String getWorkObjectNumber()
	{
		return m_wobNum;
	}
}
