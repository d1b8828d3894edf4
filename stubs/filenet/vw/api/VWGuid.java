// Stand-in for the engine client API class filenet.vw.api.VWGuid: a GUID by its text.
package filenet.vw.api;

public class VWGuid
{
	private final String m_text;

	public VWGuid(String guid)
	{
		m_text = guid;
	}

	public String toString()
	{
		return m_text;
	}
}
