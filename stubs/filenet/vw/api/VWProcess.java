// Stand-in for the engine client API class filenet.vw.api.VWProcess: only the members that project files call.
package filenet.vw.api;

public class VWProcess
{
	public VWMilestoneElement[] fetchFilteredWorkflowMilestones(int level, boolean lastOnly, boolean reachedOnly)
	{
		throw new UnsupportedOperationException();
	}
}
