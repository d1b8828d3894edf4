// Stand-in for the engine client API class filenet.vw.api.VWIndexDefinition: only the members that project files call.
package filenet.vw.api;

public class VWIndexDefinition
{
	public String[] getFieldNames()
	{
		throw new UnsupportedOperationException();
	}
	public String getName()
	{
		throw new UnsupportedOperationException();
	}
}
