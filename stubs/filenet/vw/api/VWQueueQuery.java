// Stand-in for the engine client API class filenet.vw.api.VWQueueQuery: the work items of a queue
// that a query selects, computed from the region when the query is created.
package filenet.vw.api;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.json.JSONObject;

public class VWQueueQuery
{
	/** Query flag: the index is read in descending order. */
	static final int QUERY_READ_DESCENDING = 16384;
	/** Fetch type that answers step elements; the others answer queue elements. */
	static final int FETCH_STEP_ELEMENTS = 5;

	private final VWQueue m_queue;
	private final int m_fetchType;
	private final List<JSONObject> m_items = new ArrayList<JSONObject>();
	private int m_next = 0;

	VWQueueQuery(VWQueue queue, String indexName, Object[] firstValues, Object[] lastValues, int queryFlags, String filter, Object[] substitutionVars, int fetchType)
	{
		m_queue = queue;
		m_fetchType = fetchType;
		String[] indexFields = indexFields(indexName);
		for (JSONObject item : Region.itemsInQueue(queue.m_queue, queue.m_session))
		{
			if (inRange(item, indexFields, firstValues, lastValues) && matches(item, filter, substitutionVars))
				m_items.add(item);
		}
		if (indexFields.length > 0)
		{
			Comparator<JSONObject> order = (a, b) -> compareKeys(a, b, indexFields);
			m_items.sort((queryFlags & QUERY_READ_DESCENDING) != 0 ? order.reversed() : order);
		}
	}

	/** The fields of the named index of the queue; an index named after a field or "F_WobNum~~..." reads that field. */
	private String[] indexFields(String indexName)
	{
		if (indexName == null)
			return new String[0];
		JSONObject index = Region.find(Region.list(m_queue.m_queue, "indexes"), "name", indexName);
		if (index != null)
			return ((List<?>) Region.get(index, "fields")).toArray(new String[0]);
		int i = indexName.indexOf("~~");
		return new String[] { i < 0 ? indexName : indexName.substring(0, i) };
	}

	private static int compareKeys(JSONObject a, JSONObject b, String[] fields)
	{
		for (String f : fields)
		{
			int c = Region.compare(Region.fieldValue(a, f), Region.fieldValue(b, f));
			if (c != 0)
				return c;
		}
		return 0;
	}

	private static boolean inRange(JSONObject item, String[] fields, Object[] first, Object[] last)
	{
		for (int i = 0; i < fields.length; i++)
		{
			Object value = Region.fieldValue(item, fields[i]);
			if (first != null && i < first.length && first[i] != null && Region.compare(value, key(first[i])) < 0)
				return false;
			if (last != null && i < last.length && last[i] != null && Region.compare(value, key(last[i])) > 0)
				return false;
		}
		return true;
	}

	/** A query value as the region holds it: a work object number as its text. */
	private static Object key(Object value)
	{
		return value instanceof VWWorkObjectNumber ? value.toString() : value;
	}

	private boolean matches(JSONObject item, String filter, Object[] substitutionVars)
	{
		if (filter == null || filter.trim().isEmpty())
			return true;
		return QueueFilter.matches(filter, substitutionVars, m_queue.m_queue, item);
	}

	public boolean hasNext()
	{
		return m_next < m_items.size();
	}

	public Object next()
	{
		JSONObject item = m_items.get(m_next++);
		if (m_fetchType == FETCH_STEP_ELEMENTS)
			return new VWStepElement(m_queue.m_session, item);
		return new VWQueueElement(m_queue.m_session, item);
	}

	public int fetchCount()
	{
		return m_items.size();
	}
}
