// Stand-in for the engine client API class filenet.vw.api.VWAttributeInfo: only the members that project files call.
package filenet.vw.api;

public class VWAttributeInfo
{
	public String[] getAttributeNames()
	{
		throw new UnsupportedOperationException();
	}
	public int getFieldType(String name)
	{
		throw new UnsupportedOperationException();
	}
	public boolean isFieldArray(String name)
	{
		throw new UnsupportedOperationException();
	}
	public Object getFieldValue(String name)
	{
		throw new UnsupportedOperationException();
	}
}
