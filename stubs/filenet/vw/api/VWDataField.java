// Stand-in for the engine client API's data field of a queue element (its type is never named by
// the project): one field's value.
package filenet.vw.api;

public class VWDataField
{
	private final Object m_value;

	VWDataField(Object value)
	{
		m_value = value;
	}

	public Object getValue()
	{
		return m_value;
	}
}
