// Stand-in for the engine client API class filenet.vw.api.VWApplicationSpace: only the members that project files call.
package filenet.vw.api;

public class VWApplicationSpace
{
	public VWRole getRole(String roleName)
	{
		throw new UnsupportedOperationException();
	}
	public VWRole[] getRoles()
	{
		throw new UnsupportedOperationException();
	}
	public String getName()
	{
		throw new UnsupportedOperationException();
	}
	public String getAuthoredName()
	{
		throw new UnsupportedOperationException();
	}
	public String getDescription()
	{
		throw new UnsupportedOperationException();
	}
	public VWAttributeInfo getAttributeInfo()
	{
		throw new UnsupportedOperationException();
	}
}
