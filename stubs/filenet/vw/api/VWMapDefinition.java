// Stand-in for the engine client API class filenet.vw.api.VWMapDefinition: only the members that project files call.
package filenet.vw.api;

public class VWMapDefinition
{
	public String getName()
	{
		throw new UnsupportedOperationException();
	}
	public String getDescription()
	{
		throw new UnsupportedOperationException();
	}
	public VWMapNode[] getSteps()
	{
		throw new UnsupportedOperationException();
	}
	public String getAuthoredName()
	{
		throw new UnsupportedOperationException();
	}
}
