// Stand-in for the engine client API class filenet.vw.api.VWWorkflowDefinition: only the members that project files call.
package filenet.vw.api;

public class VWWorkflowDefinition
{
	public void toXML(StringBuffer buf)
	{
		throw new UnsupportedOperationException();
	}
	public VWWorkflowRuntimeId getRuntimeId()
	{
		throw new UnsupportedOperationException();
	}
	public String getName()
	{
		throw new UnsupportedOperationException();
	}
	public String getDescription()
	{
		throw new UnsupportedOperationException();
	}
	public String getBaseWorkClassName()
	{
		throw new UnsupportedOperationException();
	}
	public String getRosterName()
	{
		throw new UnsupportedOperationException();
	}
	public String getEventLogName()
	{
		throw new UnsupportedOperationException();
	}
	public VWFieldDefinition[] getFields()
	{
		throw new UnsupportedOperationException();
	}
	public VWMapDefinition[] getMaps()
	{
		throw new UnsupportedOperationException();
	}
}
