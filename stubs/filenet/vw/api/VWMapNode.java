// Stand-in for the engine client API class filenet.vw.api.VWMapNode: only the members that project files call.
package filenet.vw.api;

public class VWMapNode
{
	public int getStepId()
	{
		throw new UnsupportedOperationException();
	}
	public String getName()
	{
		throw new UnsupportedOperationException();
	}
	public String getDescription()
	{
		throw new UnsupportedOperationException();
	}
	public VWAttributeInfo getAttributeInfo()
	{
		throw new UnsupportedOperationException();
	}
}
