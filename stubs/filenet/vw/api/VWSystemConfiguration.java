// Stand-in for the engine client API class filenet.vw.api.VWSystemConfiguration: only the members that project files call.
package filenet.vw.api;

public class VWSystemConfiguration
{
	public VWQueueDefinition[] getQueueDefinitions()
	{
		throw new UnsupportedOperationException();
	}
	public VWApplicationSpaceDefinition[] getApplicationSpaceDefinitions()
	{
		throw new UnsupportedOperationException();
	}
}
