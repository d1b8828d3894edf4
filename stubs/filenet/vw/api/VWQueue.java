// Stand-in for the engine client API class filenet.vw.api.VWQueue: only the members that project files call.
package filenet.vw.api;

public class VWQueue
{
	public VWWorkBasket fetchWorkBasket(String workBasketName)
	{
		throw new UnsupportedOperationException();
	}
	public VWQueueQuery createQuery(String indexName, Object[] firstValues, Object[] lastValues, int queryFlags, String filter, Object[] substitutionVars, int fetchType)
	{
		throw new UnsupportedOperationException();
	}
	public void setBufferSize(int size)
	{
		throw new UnsupportedOperationException();
	}
	public String getName()
	{
		throw new UnsupportedOperationException();
	}
	public int getQueueType()
	{
		throw new UnsupportedOperationException();
	}
}
