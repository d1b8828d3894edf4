// Stand-in for the engine client API class filenet.vw.api.VWSecurityDomain: only the members that project files call.
// A security domain of the region: its short name (toString) and its DN.
package filenet.vw.api;

import org.apache.commons.json.JSONObject;

public class VWSecurityDomain
{
	private final JSONObject m_domain;

	VWSecurityDomain(JSONObject domain)
	{
		m_domain = domain;
	}

	public String getDomainName()
	{
		return Region.str(m_domain, "dn");
	}

	public String toString()
	{
		return Region.str(m_domain, "name");
	}
}
