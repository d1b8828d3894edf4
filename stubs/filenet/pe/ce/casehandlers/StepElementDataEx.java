// Stand-in for the case handlers' filenet.pe.ce.casehandlers.StepElementDataEx: launch data of a work
// object for a case handler. The case handler host that would hand it a step element is not part of
// this service, so getStepElement is not available here; no job of the service reaches it.
package filenet.pe.ce.casehandlers;

import java.util.HashMap;
import java.util.Map;

public class StepElementDataEx
{
	private final String m_workObjectNumber;
	private final String m_workflowName;
	private String m_comment;
	private String m_subject;
	private String m_selectedResponse;
	private final Map<String, Object> m_parameters = new HashMap<String, Object>();

	public StepElementDataEx(String workObjectNumber, String workflowName)
	{
		m_workObjectNumber = workObjectNumber;
		m_workflowName = workflowName;
	}

	public void setComment(String comment)
	{
		m_comment = comment;
	}

	public void setSubject(String subject)
	{
		m_subject = subject;
	}

	public void setSelectedResponse(String response)
	{
		m_selectedResponse = response;
	}

	public void setParameterValue(String name, Object value)
	{
		m_parameters.put(name, value);
	}

	public filenet.vw.api.VWStepElement getStepElement()
	{
		throw new UnsupportedOperationException("No case handler host: " + m_workflowName + " " + m_workObjectNumber);
	}
}
