// Stand-in for the engine client API class filenet.vw.api.VWApplicationSpaceDefinition: only the members that project files call.
package filenet.vw.api;

public class VWApplicationSpaceDefinition
{
	public String getAuthoredName()
	{
		throw new UnsupportedOperationException();
	}
	public int getObjId()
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
}
