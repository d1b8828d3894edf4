// Stand-in for the engine client API class filenet.vw.api.VWCreateLiveWOResult: only the members that project files call.
package filenet.vw.api;

public class VWCreateLiveWOResult
{
	public boolean success()
	{
		throw new UnsupportedOperationException();
	}
	public String getWorkObjectNumber()
	{
		throw new UnsupportedOperationException();
	}
}
