// Stand-in for the engine client API class filenet.vw.api.VWQueue: only the members that project files call.
package filenet.vw.api;

import org.apache.commons.json.JSONObject;

public class VWQueue
{
	final VWSession m_session;
	final JSONObject m_queue;
	private int m_bufferSize = 50;

	VWQueue(VWSession session, JSONObject queue)
	{
		m_session = session;
		m_queue = queue;
	}

	public VWWorkBasket fetchWorkBasket(String workBasketName)
	{
		throw new UnsupportedOperationException();
	}
	public VWQueueQuery createQuery(String indexName, Object[] firstValues, Object[] lastValues, int queryFlags, String filter, Object[] substitutionVars, int fetchType)
	{
		return new VWQueueQuery(this, indexName, firstValues, lastValues, queryFlags, filter, substitutionVars, fetchType);
	}
	public void setBufferSize(int size)
	{
		m_bufferSize = size;
	}
	public String getName()
	{
		return Region.str(m_queue, "name");
	}
	public int getQueueType()
	{
		return Region.num(m_queue, "type");
	}
}
