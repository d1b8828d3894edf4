// Stand-in for the engine client API class filenet.vw.api.VWQueueElement: only the members that project files call.
package filenet.vw.api;

import org.apache.commons.json.JSONObject;

public class VWQueueElement
{
	final VWSession m_session;
	/** The work item (see Region). */
	final JSONObject m_item;

	VWQueueElement(VWSession session, JSONObject workItem)
	{
		m_session = session;
		m_item = workItem;
	}

	public String getWorkObjectNumber()
	{
		throw new UnsupportedOperationException();
	}
	public Object getFieldValue(String name)
	{
		throw new UnsupportedOperationException();
	}
	public String getStepName()
	{
		throw new UnsupportedOperationException();
	}
	public boolean getCanReassign()
	{
		throw new UnsupportedOperationException();
	}
	public VWParticipant getLockedUserPx()
	{
		throw new UnsupportedOperationException();
	}
	public VWParticipant getBoundUserPx()
	{
		throw new UnsupportedOperationException();
	}
	public int getStepDeadlineStatus()
	{
		throw new UnsupportedOperationException();
	}
	public int getProcessorId()
	{
		throw new UnsupportedOperationException();
	}
	public int getLockedStatus()
	{
		throw new UnsupportedOperationException();
	}
	public String getQueueName()
	{
		throw new UnsupportedOperationException();
	}
	public VWDataField getDataField(String name)
	{
		throw new UnsupportedOperationException();
	}
}
