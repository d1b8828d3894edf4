// Stand-in for the engine client API class filenet.vw.api.VWWorkflowRuntimeId: only the members that project files call.
// The runtime identity of a work class of the region: region, time stamp, id, work space, revision.
package filenet.vw.api;

import org.apache.commons.json.JSONObject;

public class VWWorkflowRuntimeId
{
	private final JSONObject m_workClass;

	VWWorkflowRuntimeId(JSONObject workClass)
	{
		m_workClass = workClass;
	}

	public int getIsolatedRegion()
	{
		return Region.num(Region.data(), "region");
	}

	public java.util.Date getRegionTimeStamp()
	{
		return Region.date(Region.str(m_workClass, "regionTimeStamp"));
	}

	public int getWorkClassId()
	{
		return Region.num(m_workClass, "id");
	}

	public int getWorkSpaceId()
	{
		return Region.num(m_workClass, "workSpaceId");
	}

	public String getWSDLVersion()
	{
		return Region.str(m_workClass, "wsdlVersion");
	}

	public int getWorkClassRevision()
	{
		return Region.num(m_workClass, "revision");
	}
}
