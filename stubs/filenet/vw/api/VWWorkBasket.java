// Stand-in for the engine client API class filenet.vw.api.VWWorkBasket: only the members that project files call.
package filenet.vw.api;

import org.apache.commons.json.JSONObject;

public class VWWorkBasket
{
	final VWSession m_session;
	final JSONObject m_queue;
	final JSONObject m_basket;

	VWWorkBasket(VWSession session, JSONObject queue, JSONObject workBasket)
	{
		m_session = session;
		m_queue = queue;
		m_basket = workBasket;
	}

	public int fetchCount()
	{
		throw new UnsupportedOperationException();
	}
	public int fetchBatchCount(int queryFlags, String orderBy, String[] filterNames, Object[] filterValues, int queryCode)
	{
		throw new UnsupportedOperationException();
	}
	public QueryResults fetchNextBatch(int queryFlags, int pageSize, String orderBy, String[] filterNames, Object[] filterValues, String lastRecord, int queryCode)
	{
		throw new UnsupportedOperationException();
	}
	public Filter[] getFilters()
	{
		throw new UnsupportedOperationException();
	}
	public Column[] getColumns()
	{
		throw new UnsupportedOperationException();
	}
	public String getQueueName()
	{
		throw new UnsupportedOperationException();
	}
	public VWQueue getQueue()
	{
		throw new UnsupportedOperationException();
	}
	public boolean isShowWorkForAllUsers()
	{
		throw new UnsupportedOperationException();
	}
	public VWAttributeInfo getAttributeInfo()
	{
		return new VWAttributeInfo(Region.list(m_basket, "attributes"));
	}
	public int getId()
	{
		throw new UnsupportedOperationException();
	}
	public int getRevision()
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

	public static class QueryResults
	{
		public String getLastRecord()
		{
			throw new UnsupportedOperationException();
		}
		public Object[] getWorkObjects()
		{
			throw new UnsupportedOperationException();
		}
	}

	public static class Filter
	{
		public int getType()
		{
			throw new UnsupportedOperationException();
		}
		public String getSearchFieldName()
		{
			throw new UnsupportedOperationException();
		}
		public String getAuthoredName()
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
		public String getPrompt()
		{
			throw new UnsupportedOperationException();
		}
		public int getOperator()
		{
			throw new UnsupportedOperationException();
		}
		public VWAttributeInfo getAttributeInfo()
		{
			throw new UnsupportedOperationException();
		}
	}

	public static class Column
	{
		public String getAuthoredName()
		{
			throw new UnsupportedOperationException();
		}
		public String getName()
		{
			throw new UnsupportedOperationException();
		}
		public String getPrompt()
		{
			throw new UnsupportedOperationException();
		}
		public int getType()
		{
			throw new UnsupportedOperationException();
		}
		public boolean isSortable()
		{
			throw new UnsupportedOperationException();
		}
		public VWAttributeInfo getAttributeInfo()
		{
			throw new UnsupportedOperationException();
		}
	}
}
