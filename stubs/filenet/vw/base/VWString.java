// Stand-in for the engine's localizable string filenet.vw.base.VWString: a message key and its default text.
package filenet.vw.base;

public class VWString
{
	private final String m_key;
	private final String m_text;

	public VWString(String key, String defaultText)
	{
		m_key = key;
		m_text = defaultText;
	}

	public String toString()
	{
		return m_text == null ? m_key : m_text;
	}
}
