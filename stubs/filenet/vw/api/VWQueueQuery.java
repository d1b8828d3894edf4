// Stand-in for the engine client API class filenet.vw.api.VWQueueQuery: only the members that project files call.
package filenet.vw.api;

public class VWQueueQuery
{
	public boolean hasNext()
	{
		throw new UnsupportedOperationException();
	}
	public Object next()
	{
		throw new UnsupportedOperationException();
	}
	public int fetchCount()
	{
		throw new UnsupportedOperationException();
	}
}
