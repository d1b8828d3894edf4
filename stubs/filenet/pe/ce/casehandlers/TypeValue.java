// Stand-in for the engine client API class filenet.pe.ce.casehandlers.TypeValue: only the members that project files call.
package filenet.pe.ce.casehandlers;

public class TypeValue
{
	public TypeValue()
	{
	}
	public void setType(int type)
	{
		throw new UnsupportedOperationException();
	}
	public void setValue(Object value)
	{
		throw new UnsupportedOperationException();
	}
}
