// Stand-in for the engine client API class filenet.vw.api.VWParameterDefinition: only the members that project files call.
package filenet.vw.api;

public class VWParameterDefinition
{
	public String getName()
	{
		throw new UnsupportedOperationException();
	}
	public String getDescription()
	{
		throw new UnsupportedOperationException();
	}
	public String getValue()
	{
		throw new UnsupportedOperationException();
	}
	public int getDataType()
	{
		throw new UnsupportedOperationException();
	}
	public boolean getIsArray()
	{
		throw new UnsupportedOperationException();
	}
	public int getMode()
	{
		throw new UnsupportedOperationException();
	}
}
