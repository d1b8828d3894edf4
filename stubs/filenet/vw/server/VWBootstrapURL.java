// Stand-in for the engine's filenet.vw.server.VWBootstrapURL: a tenant id carried as the
// "tenantId" query parameter of a content server URI.
package filenet.vw.server;

public class VWBootstrapURL
{
	private static final String TENANT = "tenantId=";

	public static String getTenantIdFromAURI(String ceUri)
	{
		int i = ceUri == null ? -1 : ceUri.indexOf(TENANT);
		if (i < 0)
			return null;
		String tenant = ceUri.substring(i + TENANT.length());
		int end = tenant.indexOf('&');
		return end < 0 ? tenant : tenant.substring(0, end);
	}

	public static String getURIWithTenant(String ceUri, String tenantId)
	{
		if (ceUri == null)
			return null;
		return ceUri + (ceUri.indexOf('?') < 0 ? "?" : "&") + TENANT + tenantId;
	}
}
