// Stand-in for the engine client API class filenet.vw.api.VWFieldDefinition: only the members that project files call.
package filenet.vw.api;

public class VWFieldDefinition
{
	public String getName()
	{
		throw new UnsupportedOperationException();
	}
	public String getDescription()
	{
		throw new UnsupportedOperationException();
	}
	public int getFieldType()
	{
		throw new UnsupportedOperationException();
	}
	public boolean isArray()
	{
		throw new UnsupportedOperationException();
	}
	public int getMergeType()
	{
		throw new UnsupportedOperationException();
	}
}
