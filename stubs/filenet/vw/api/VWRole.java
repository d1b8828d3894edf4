// Stand-in for the engine client API class filenet.vw.api.VWRole: only the members that project files call.
package filenet.vw.api;

public class VWRole
{
	public VWRole(VWSession session, String roleName, String appSpaceName)
	{
	}
	public VWParticipant[] refreshParticipants()
	{
		throw new UnsupportedOperationException();
	}
	public VWParticipant[] saveParticipants(String[] deletions, String[] additions)
	{
		throw new UnsupportedOperationException();
	}
	public VWParticipant[] getParticipants()
	{
		throw new UnsupportedOperationException();
	}
	public String getName()
	{
		throw new UnsupportedOperationException();
	}
	public String getAuthoredName()
	{
		throw new UnsupportedOperationException();
	}
	public String getDescription()
	{
		throw new UnsupportedOperationException();
	}
	public int getId()
	{
		throw new UnsupportedOperationException();
	}
	public int getRevision()
	{
		throw new UnsupportedOperationException();
	}
	public String getHomePageURL()
	{
		throw new UnsupportedOperationException();
	}
	public VWAttributeInfo getAttributeInfo()
	{
		throw new UnsupportedOperationException();
	}
	public WorkBasketReference[] getWorkBasketReferences()
	{
		throw new UnsupportedOperationException();
	}
	public VWWorkBasket fetchWorkBasket(String queueName, String workBasketName)
	{
		throw new UnsupportedOperationException();
	}

	public static class WorkBasketReference
	{
		public String getQueueName()
		{
			throw new UnsupportedOperationException();
		}
		public String getWorkBasketName()
		{
			throw new UnsupportedOperationException();
		}
		public String getWorkBasketAuthoredName()
		{
			throw new UnsupportedOperationException();
		}
	}
}
