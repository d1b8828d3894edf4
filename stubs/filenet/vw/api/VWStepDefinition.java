// Stand-in for the engine client API class filenet.vw.api.VWStepDefinition: only the members that project files call.
package filenet.vw.api;

public class VWStepDefinition extends filenet.vw.api.VWMapNode
{
	public String getRequestedInterface()
	{
		throw new UnsupportedOperationException();
	}
	public String getQueueName()
	{
		throw new UnsupportedOperationException();
	}
	public VWParameterDefinition[] getParameterDefinitions()
	{
		throw new UnsupportedOperationException();
	}
}
