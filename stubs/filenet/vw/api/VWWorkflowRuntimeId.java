// Stand-in for the engine client API class filenet.vw.api.VWWorkflowRuntimeId: only the members that project files call.
package filenet.vw.api;

public class VWWorkflowRuntimeId
{
	public int getIsolatedRegion()
	{
		throw new UnsupportedOperationException();
	}
	public java.util.Date getRegionTimeStamp()
	{
		throw new UnsupportedOperationException();
	}
	public int getWorkClassId()
	{
		throw new UnsupportedOperationException();
	}
	public int getWorkSpaceId()
	{
		throw new UnsupportedOperationException();
	}
	public String getWSDLVersion()
	{
		throw new UnsupportedOperationException();
	}
	public int getWorkClassRevision()
	{
		throw new UnsupportedOperationException();
	}
}
