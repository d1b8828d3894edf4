// Stand-in for the engine client API class filenet.vw.api.VWWorkObjectNumber: a work object number by its text.
package filenet.vw.api;

public class VWWorkObjectNumber
{
	private final String m_text;

	public VWWorkObjectNumber(String wobNum)
	{
		m_text = wobNum;
	}

	public String toString()
	{
		return m_text;
	}
}
