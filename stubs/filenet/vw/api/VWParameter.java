// Stand-in for the engine client API class filenet.vw.api.VWParameter: only the members that project files call.
package filenet.vw.api;

public class VWParameter
{
	public String getAuthoredName()
	{
		throw new UnsupportedOperationException();
	}
	public int getMode()
	{
		throw new UnsupportedOperationException();
	}
	public String getName()
	{
		throw new UnsupportedOperationException();
	}
	public int getFieldType()
	{
		throw new UnsupportedOperationException();
	}
	public String getDescription()
	{
		throw new UnsupportedOperationException();
	}
	public boolean isArray()
	{
		throw new UnsupportedOperationException();
	}
}
