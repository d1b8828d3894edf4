// Stand-in for the engine client API class filenet.vw.api.VWWorkObjectNumber: only the members that project files call.
package filenet.vw.api;

public class VWWorkObjectNumber
{
	public VWWorkObjectNumber(String wobNum)
	{
	}
}
