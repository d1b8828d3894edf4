// Stand-in for the engine client API class filenet.pe.ce.casehandlers.StepElementDataEx: only the members that project files call.
package filenet.pe.ce.casehandlers;

public class StepElementDataEx
{
	public StepElementDataEx(String workObjectNumber, String workflowName)
	{
	}
	public void setComment(String comment)
	{
		throw new UnsupportedOperationException();
	}
	public void setSubject(String subject)
	{
		throw new UnsupportedOperationException();
	}
	public void setSelectedResponse(String response)
	{
		throw new UnsupportedOperationException();
	}
	public void setParameterValue(String name, Object value)
	{
		throw new UnsupportedOperationException();
	}
	public filenet.vw.api.VWStepElement getStepElement()
	{
		throw new UnsupportedOperationException();
	}
}
