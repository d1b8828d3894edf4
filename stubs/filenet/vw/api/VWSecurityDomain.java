// Stand-in for the engine client API class filenet.vw.api.VWSecurityDomain: only the members that project files call.
package filenet.vw.api;

public class VWSecurityDomain
{
	public String getDomainName()
	{
		throw new UnsupportedOperationException();
	}
}
