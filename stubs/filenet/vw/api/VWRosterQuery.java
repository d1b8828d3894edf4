// Stand-in for the engine client API class filenet.vw.api.VWRosterQuery: only the members that project files call.
// The work items of a roster that a query selects, as step elements, computed when it is created.
package filenet.vw.api;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.json.JSONObject;

public class VWRosterQuery
{
	private final VWSession m_session;
	private final List<JSONObject> m_items = new ArrayList<JSONObject>();
	private int m_next = 0;

	/**
	 * The roster's work items whose number lies between the first and last values, of the work class
	 * that the index name "F_WobNum~~&lt;work class&gt;" names. A completed work object has left the
	 * roster: selecting one is the error tuple -717094907 (gone), wrapped as the engine reports it.
	 */
	VWRosterQuery(VWSession session, String roster, String indexName, Object[] firstValues, Object[] lastValues)
	{
		m_session = session;
		int i = indexName == null ? -1 : indexName.indexOf("~~");
		String workClass = i < 0 ? null : indexName.substring(i + 2);
		String first = firstValues == null || firstValues.length == 0 || firstValues[0] == null ? null : firstValues[0].toString();
		String last = lastValues == null || lastValues.length == 0 || lastValues[0] == null ? null : lastValues[0].toString();
		synchronized (Region.class)
		{
			for (JSONObject item : Region.list(Region.data(), "workItems"))
			{
				String wobNum = Region.str(item, "wobNum");
				if (!roster.equalsIgnoreCase(Region.str(item, "roster")) || (workClass != null && !workClass.equalsIgnoreCase(Region.str(item, "workClass"))))
					continue;
				if ((first != null && wobNum.compareToIgnoreCase(first) < 0) || (last != null && wobNum.compareToIgnoreCase(last) > 0))
					continue;
				if (Region.get(item, "queue") == null)
					throw new VWException(new VWServerException(-717094907, "vw.api.WobGone", "The work object {0} has completed and left the roster {1}.", wobNum, roster));
				m_items.add(item);
			}
		}
	}

	public boolean hasNext()
	{
		return m_next < m_items.size();
	}

	public Object next()
	{
		return new VWStepElement(m_session, m_items.get(m_next++));
	}
}
