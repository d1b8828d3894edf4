// Stand-in for the case handlers' filenet.pe.ce.casehandlers.TypeValue: an engine field type code
// and a value.
package filenet.pe.ce.casehandlers;

public class TypeValue
{
	private int m_type;
	private Object m_value;

	public TypeValue()
	{
	}

	public void setType(int type)
	{
		m_type = type;
	}

	public void setValue(Object value)
	{
		m_value = value;
	}
}
