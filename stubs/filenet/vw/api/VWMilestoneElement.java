// Stand-in for the engine client API class filenet.vw.api.VWMilestoneElement: only the members that project files call.
package filenet.vw.api;

public class VWMilestoneElement
{
	public String getName()
	{
		throw new UnsupportedOperationException();
	}
	public int getLevel()
	{
		throw new UnsupportedOperationException();
	}
	public java.util.Date getTimestamp()
	{
		throw new UnsupportedOperationException();
	}
	public String getMessage()
	{
		throw new UnsupportedOperationException();
	}
	public int getMilestoneId()
	{
		throw new UnsupportedOperationException();
	}
	public String getInstructionSheetName()
	{
		throw new UnsupportedOperationException();
	}
	public int getInstructionSheetId()
	{
		throw new UnsupportedOperationException();
	}
	public int getStepId()
	{
		throw new UnsupportedOperationException();
	}
}
