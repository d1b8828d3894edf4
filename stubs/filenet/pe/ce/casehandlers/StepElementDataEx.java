// Stand-in for the case handlers' filenet.pe.ce.casehandlers.StepElementDataEx: launch data of a work
// object for a case handler, and the launch step element it stands for on the stand-in engine.
package filenet.pe.ce.casehandlers;

import java.util.HashMap;
import java.util.Map;

import filenet.vw.api.VWSession;
import filenet.vw.api.VWStepElement;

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

	/**
	 * The launch step element of the work class for the work object number, carrying the values set
	 * here. No case handler host hands a session in, so it comes from a session of the stand-in
	 * engine that no user has logged on to; an unknown work class is the error of launching one.
	 */
	public VWStepElement getStepElement()
	{
		VWStepElement step = new VWSession().createWorkflow(m_workflowName);
		step.setParameterValue("~F_WobNum", m_workObjectNumber, false);
		if (m_subject != null)
			step.setParameterValue("F_Subject", m_subject, false);
		if (m_comment != null)
			step.setComment(m_comment);
		if (m_selectedResponse != null)
			step.setSelectedResponse(m_selectedResponse);
		for (Map.Entry<String, Object> parameter : m_parameters.entrySet())
			step.setParameterValue(parameter.getKey(), parameter.getValue(), false);
		return step;
	}
}
