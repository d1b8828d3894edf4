// Stand-in for the engine client API class filenet.vw.api.VWWorkBasket: only the members that project files call.
package filenet.vw.api;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.json.JSONObject;

/** A work basket of a queue of the region; its elements are the queue's work items that match its filters. */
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
		return Region.itemsInQueue(m_queue, m_session).size();
	}

	public int fetchBatchCount(int queryFlags, String orderBy, String[] filterNames, Object[] filterValues, int queryCode)
	{
		return select(queryFlags, orderBy, filterNames, filterValues).size();
	}

	/**
	 * One page of the matching work items, ordered by orderBy (a column's authored name or a queue
	 * field; the creation time when null), descending when queryFlags holds QUERY_READ_DESCENDING
	 * (16384). lastRecord is the cookie of the previous page, the work object number of its last
	 * element; the next page starts after that element. The cookie is null on the last page.
	 */
	public QueryResults fetchNextBatch(int queryFlags, int pageSize, String orderBy, String[] filterNames, Object[] filterValues, String lastRecord, int queryCode)
	{
		List<JSONObject> items = select(queryFlags, orderBy, filterNames, filterValues);
		int from = 0;
		if (lastRecord != null)
		{
			JSONObject last = Region.workItem(lastRecord);
			if (last == null)
				throw new VWException("vw.api.WorkBasketInvalidLastRecord", "The last record {0} is not valid.", lastRecord);
			Comparator<JSONObject> order = order(queryFlags, orderBy);
			while (from < items.size() && order.compare(items.get(from), last) <= 0)
				from++;
		}
		int to = Math.min(items.size(), from + pageSize);
		Object[] elements = new Object[to - from];
		for (int i = from; i < to; i++)
			elements[i - from] = new VWQueueElement(m_session, items.get(i));
		return new QueryResults(elements, to < items.size() ? Region.str(items.get(to - 1), "wobNum") : null);
	}

	/** The work items of the queue that match every filter, in order. */
	private List<JSONObject> select(int queryFlags, String orderBy, String[] filterNames, Object[] filterValues)
	{
		Filter[] filters = new Filter[filterNames == null ? 0 : filterNames.length];
		for (int i = 0; i < filters.length; i++)
		{
			filters[i] = new Filter(Region.find(Region.list(m_basket, "filters"), "authoredName", filterNames[i]));
			if (filters[i].m_filter == null)
				throw new VWException("vw.api.WorkBasketInvalidFilter", "The work basket {0} has no filter {1}.", getName(), filterNames[i]);
		}
		Comparator<JSONObject> order = order(queryFlags, orderBy);
		List<JSONObject> items = new ArrayList<JSONObject>();
		synchronized (Region.class)
		{
			for (JSONObject item : Region.itemsInQueue(m_queue, m_session))
			{
				boolean match = true;
				for (int i = 0; i < filters.length && match; i++)
					match = filters[i].matches(item, filterValues[i]);
				if (match)
					items.add(item);
			}
			items.sort(order);
		}
		return items;
	}

	/** The order of orderBy, then of the work object number; a column must be sortable. */
	private Comparator<JSONObject> order(int queryFlags, String orderBy)
	{
		String field = orderBy == null ? "F_CreateTime" : orderBy;
		JSONObject column = Region.find(Region.list(m_basket, "columns"), "authoredName", field);
		boolean sortable = column != null ? Boolean.TRUE.equals(Region.get(column, "sortable")) : ((List<?>) Region.get(m_queue, "fields")).contains(field);
		if (orderBy != null && !sortable)
			throw new VWException("vw.api.WorkBasketInvalidOrderBy", "The work basket {0} cannot be ordered by {1}.", getName(), orderBy);
		Comparator<JSONObject> order = (a, b) -> Region.compare(Region.fieldValue(a, field), Region.fieldValue(b, field));
		order = order.thenComparing(item -> Region.str(item, "wobNum"));
		return (queryFlags & VWQueueQuery.QUERY_READ_DESCENDING) != 0 ? order.reversed() : order;
	}

	public Filter[] getFilters()
	{
		List<JSONObject> filters = Region.list(m_basket, "filters");
		Filter[] result = new Filter[filters.size()];
		for (int i = 0; i < result.length; i++)
			result[i] = new Filter(filters.get(i));
		return result;
	}

	public Column[] getColumns()
	{
		List<JSONObject> columns = Region.list(m_basket, "columns");
		Column[] result = new Column[columns.size()];
		for (int i = 0; i < result.length; i++)
			result[i] = new Column(columns.get(i));
		return result;
	}

	public String getQueueName()
	{
		return Region.str(m_queue, "name");
	}

	public VWQueue getQueue()
	{
		return new VWQueue(m_session, m_queue);
	}

	public boolean isShowWorkForAllUsers()
	{
		return Boolean.TRUE.equals(Region.get(m_basket, "showWorkForAllUsers"));
	}

	public VWAttributeInfo getAttributeInfo()
	{
		return new VWAttributeInfo(Region.list(m_basket, "attributes"));
	}

	public int getId()
	{
		return Region.num(m_basket, "id");
	}

	public int getRevision()
	{
		return Region.num(m_basket, "revision");
	}

	public String getName()
	{
		return Region.str(m_basket, "name");
	}

	public String getAuthoredName()
	{
		return Region.str(m_basket, "authoredName");
	}

	public String getDescription()
	{
		return Region.str(m_basket, "description");
	}

	public static class QueryResults
	{
		private final Object[] m_elements;
		private final String m_lastRecord;

		QueryResults(Object[] elements, String lastRecord)
		{
			m_elements = elements;
			m_lastRecord = lastRecord;
		}

		public String getLastRecord()
		{
			return m_lastRecord;
		}

		public Object[] getWorkObjects()
		{
			return m_elements;
		}
	}

	public static class Filter
	{
		final JSONObject m_filter;

		Filter(JSONObject filter)
		{
			m_filter = filter;
		}

		/** Whether the work item's search field compares with the value by the filter's operator. */
		boolean matches(JSONObject item, Object value)
		{
			Object field = Region.fieldValue(item, getSearchFieldName());
			if (value instanceof VWWorkObjectNumber || value instanceof VWGuid)
				value = value.toString();
			int c = Region.compare(field, value);
			switch (getOperator())
			{
				case 1: return c == 0;
				case 2: return c != 0;
				case 3: return c < 0;
				case 4: return c <= 0;
				case 5: return c >= 0;
				case 6: return field != null && value != null && field.toString().toLowerCase().startsWith(value.toString().toLowerCase());
				case 7: return c > 0;
				default:
					throw new VWException("vw.api.WorkBasketInvalidOperator", "The filter {0} has an unknown operator {1}.", getName(), getOperator());
			}
		}

		public int getType()
		{
			return Region.num(m_filter, "type");
		}

		public String getSearchFieldName()
		{
			return Region.str(m_filter, "searchField");
		}

		public String getAuthoredName()
		{
			return Region.str(m_filter, "authoredName");
		}

		public String getName()
		{
			return Region.str(m_filter, "name");
		}

		public String getDescription()
		{
			return Region.str(m_filter, "description");
		}

		public String getPrompt()
		{
			return Region.str(m_filter, "prompt");
		}

		public int getOperator()
		{
			return Region.num(m_filter, "operator");
		}

		public VWAttributeInfo getAttributeInfo()
		{
			return new VWAttributeInfo(Region.list(m_filter, "attributes"));
		}
	}

	/** A column of the work basket: a column definition that can also be sortable and carry attributes. */
	public static class Column extends VWWorkBasketColumnDefinition
	{
		Column(JSONObject column)
		{
			super(column);
		}

		public boolean isSortable()
		{
			return Boolean.TRUE.equals(Region.get(m_column, "sortable"));
		}

		public VWAttributeInfo getAttributeInfo()
		{
			return new VWAttributeInfo(Region.list(m_column, "attributes"));
		}
	}
}
