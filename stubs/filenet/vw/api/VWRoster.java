// Stand-in for the engine client API class filenet.vw.api.VWRoster: only the members that project files call.
package filenet.vw.api;

public class VWRoster
{
	public VWRosterQuery createQuery(String indexName, Object[] firstValues, Object[] lastValues, int queryFlags, String filter, Object[] substitutionVars, int fetchType)
	{
		throw new UnsupportedOperationException();
	}
}
