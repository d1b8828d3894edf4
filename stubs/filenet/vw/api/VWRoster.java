// Stand-in for the engine client API class filenet.vw.api.VWRoster: only the members that project files call.
// A roster of the region: the work items whose roster it is.
package filenet.vw.api;

public class VWRoster
{
	private final VWSession m_session;
	private final String m_name;

	VWRoster(VWSession session, String name)
	{
		m_session = session;
		m_name = name;
	}

	/** The index "F_WobNum~~&lt;work class&gt;" reads the work objects of that class by number. */
	public VWRosterQuery createQuery(String indexName, Object[] firstValues, Object[] lastValues, int queryFlags, String filter, Object[] substitutionVars, int fetchType)
	{
		// Ignores fetchType, queryFlags and filter, which the real API honours.
		return new VWRosterQuery(m_session, m_name, indexName, firstValues, lastValues);
	}
}
