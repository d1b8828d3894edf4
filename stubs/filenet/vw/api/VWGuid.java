// Stand-in for the engine client API class filenet.vw.api.VWGuid: only the members that project files call.
package filenet.vw.api;

public class VWGuid
{
	public VWGuid(String guid)
	{
	}
}
