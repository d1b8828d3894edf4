// Stand-in for the engine client API class filenet.vw.api.VWWorkBasketColumnDefinition: only the members that project files call.
package filenet.vw.api;

public class VWWorkBasketColumnDefinition
{
	public String getAuthoredName()
	{
		throw new UnsupportedOperationException();
	}
	public String getName()
	{
		throw new UnsupportedOperationException();
	}
	public String getPrompt()
	{
		throw new UnsupportedOperationException();
	}
	public int getType()
	{
		throw new UnsupportedOperationException();
	}
}
