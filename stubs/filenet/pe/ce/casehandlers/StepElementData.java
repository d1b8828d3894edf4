// Stand-in for the engine client API class filenet.pe.ce.casehandlers.StepElementData: only the members that project files call.
package filenet.pe.ce.casehandlers;

public class StepElementData
{
	public StepElementData()
	{
	}
	public void setDataFieldsMap(java.util.HashMap map)
	{
		throw new UnsupportedOperationException();
	}
	public void setParametersMap(java.util.HashMap map)
	{
		throw new UnsupportedOperationException();
	}
}
