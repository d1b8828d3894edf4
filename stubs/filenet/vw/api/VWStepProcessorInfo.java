// Stand-in for the engine client API class filenet.vw.api.VWStepProcessorInfo: only the members that project files call.
package filenet.vw.api;

public class VWStepProcessorInfo
{
	public String getName()
	{
		throw new UnsupportedOperationException();
	}
	public int getId()
	{
		throw new UnsupportedOperationException();
	}
	public int getAppType()
	{
		throw new UnsupportedOperationException();
	}
	public int getProcessorType()
	{
		throw new UnsupportedOperationException();
	}
	public int getWidth()
	{
		throw new UnsupportedOperationException();
	}
	public int getHeight()
	{
		throw new UnsupportedOperationException();
	}
	public String getApplicationName()
	{
		throw new UnsupportedOperationException();
	}
	public java.util.Hashtable<Integer, String> getLocations()
	{
		throw new UnsupportedOperationException();
	}
}
