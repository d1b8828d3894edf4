// Stand-in for the engine client API class filenet.vw.api.VWRosterQuery: only the members that project files call.
package filenet.vw.api;

public class VWRosterQuery
{
	public boolean hasNext()
	{
		throw new UnsupportedOperationException();
	}
	public Object next()
	{
		throw new UnsupportedOperationException();
	}
}
