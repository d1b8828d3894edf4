// Stand-in for the engine client API class filenet.vw.api.VWQueue: only the members that project files call.
package filenet.vw.api;

import java.util.List;

import filenet.vw.base.VWObjectNotFoundException;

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

	/** A work basket of the queue by authored or display name. */
	public VWWorkBasket fetchWorkBasket(String workBasketName)
	{
		List<JSONObject> baskets = Region.list(m_queue, "workBaskets");
		JSONObject basket = Region.find(baskets, "authoredName", workBasketName);
		if (basket == null)
			basket = Region.find(baskets, "name", workBasketName);
		if (basket == null)
			throw new VWObjectNotFoundException("vw.api.WorkBasketNotFound", "The queue {0} has no work basket {1}.", getName(), workBasketName);
		return new VWWorkBasket(m_session, m_queue, basket);
	}

	public VWQueueQuery createQuery(String indexName, Object[] firstValues, Object[] lastValues, int queryFlags, String filter, Object[] substitutionVars, int fetchType)
	{
		return new VWQueueQuery(this, indexName, firstValues, lastValues, queryFlags, filter, substitutionVars, fetchType);
	}

	/**
	 * The size is only stored and nothing reads it, whereas the real queue uses it as the number
	 * of items fetched per server call.
	 */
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
