// Stand-in for the engine client API class filenet.vw.api.VWQueueDefinition: only the members that project files call.
package filenet.vw.api;

public class VWQueueDefinition
{
	public VWIndexDefinition[] getIndexes()
	{
		throw new UnsupportedOperationException();
	}
	public int getQueueType()
	{
		throw new UnsupportedOperationException();
	}
	public boolean getIsConnectorQueue()
	{
		throw new UnsupportedOperationException();
	}
	public String getName()
	{
		throw new UnsupportedOperationException();
	}
	public VWWorkBasketDefinition[] getWorkBasketDefinitions()
	{
		throw new UnsupportedOperationException();
	}
	public Object getField(String name)
	{
		throw new UnsupportedOperationException();
	}
}
