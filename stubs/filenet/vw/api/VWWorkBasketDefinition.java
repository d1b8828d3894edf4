// Stand-in for the engine client API class filenet.vw.api.VWWorkBasketDefinition: only the members that project files call.
package filenet.vw.api;

public class VWWorkBasketDefinition
{
	public String getName()
	{
		throw new UnsupportedOperationException();
	}
	public String getDescription()
	{
		throw new UnsupportedOperationException();
	}
	public VWWorkBasketColumnDefinition getWorkBasketColumnDefinition(String name)
	{
		throw new UnsupportedOperationException();
	}
	public VWWorkBasketColumnDefinition[] getWorkBasketColumnDefinitions()
	{
		throw new UnsupportedOperationException();
	}
	public VWAttributeInfo getAttributeInfo()
	{
		throw new UnsupportedOperationException();
	}
}
