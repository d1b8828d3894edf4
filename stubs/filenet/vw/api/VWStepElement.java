// Stand-in for the engine client API class filenet.vw.api.VWStepElement: only the members that project files call.
package filenet.vw.api;

import org.apache.commons.json.JSONObject;

public class VWStepElement
{
	final VWSession m_session;
	/** The work item (see Region); for a launch step element, one not yet in the region. */
	final JSONObject m_item;

	VWStepElement(VWSession session, JSONObject workItem)
	{
		m_session = session;
		m_item = workItem;
	}

	public String getSubject()
	{
		throw new UnsupportedOperationException();
	}
	public String getStepName()
	{
		throw new UnsupportedOperationException();
	}
	public int getWorkOrderId()
	{
		throw new UnsupportedOperationException();
	}
	public String getCurrentMapName()
	{
		throw new UnsupportedOperationException();
	}
	public String getAuthoredCurrentMapName()
	{
		throw new UnsupportedOperationException();
	}
	public String getStepDescription()
	{
		throw new UnsupportedOperationException();
	}
	public String getWorkflowName()
	{
		throw new UnsupportedOperationException();
	}
	public String getWorkObjectNumber()
	{
		throw new UnsupportedOperationException();
	}
	public Object getProperty(String name)
	{
		throw new UnsupportedOperationException();
	}
	public java.util.Date getDeadline()
	{
		throw new UnsupportedOperationException();
	}
	public java.util.Date getReminder()
	{
		throw new UnsupportedOperationException();
	}
	public java.util.Date getLaunchDate()
	{
		throw new UnsupportedOperationException();
	}
	public int getOverdue()
	{
		throw new UnsupportedOperationException();
	}
	public String getOriginator()
	{
		throw new UnsupportedOperationException();
	}
	public String getSourceDoc()
	{
		throw new UnsupportedOperationException();
	}
	public String getWorkflowNumber()
	{
		throw new UnsupportedOperationException();
	}
	public boolean getCanReassign()
	{
		throw new UnsupportedOperationException();
	}
	public boolean getCanReturnToSource()
	{
		throw new UnsupportedOperationException();
	}
	public String getComment()
	{
		throw new UnsupportedOperationException();
	}
	public VWParticipant getLockedUserPx()
	{
		throw new UnsupportedOperationException();
	}
	public String getCurrentQueueName()
	{
		throw new UnsupportedOperationException();
	}
	public String[] getStepResponses()
	{
		throw new UnsupportedOperationException();
	}
	public String getSelectedResponse()
	{
		throw new UnsupportedOperationException();
	}
	public VWStepProcessorInfo fetchStepProcessorInfo()
	{
		throw new UnsupportedOperationException();
	}
	public VWParameter[] getParameters(int fieldTypeMask, int fieldDefinedBy)
	{
		throw new UnsupportedOperationException();
	}
	public Object getParameterValue(String name)
	{
		throw new UnsupportedOperationException();
	}
	public String getRosterName()
	{
		throw new UnsupportedOperationException();
	}
	public VWProcess fetchProcess()
	{
		throw new UnsupportedOperationException();
	}
	public void doLock(boolean overrideLock)
	{
		throw new UnsupportedOperationException();
	}
	public void doSave(boolean unlock)
	{
		throw new UnsupportedOperationException();
	}
	public void doAbort()
	{
		throw new UnsupportedOperationException();
	}
	public void doDispatch()
	{
		throw new UnsupportedOperationException();
	}
	public void doReassign(String participant, boolean delegateFlag, String queueName)
	{
		throw new UnsupportedOperationException();
	}
	public void doReassignByDomain(String domainDn, String participant, boolean delegateFlag, String queueName)
	{
		throw new UnsupportedOperationException();
	}
	public void doReturnToSource()
	{
		throw new UnsupportedOperationException();
	}
	public void setSelectedResponse(String response)
	{
		throw new UnsupportedOperationException();
	}
	public void setComment(String comment)
	{
		throw new UnsupportedOperationException();
	}
	public void setParameterValue(String name, Object value, boolean compareValue)
	{
		throw new UnsupportedOperationException();
	}
}
