// Stand-in for the engine client API class filenet.vw.api.VWDataField: only the members that project files call.
package filenet.vw.api;

public class VWDataField
{
	public Object getValue()
	{
		throw new UnsupportedOperationException();
	}
}
