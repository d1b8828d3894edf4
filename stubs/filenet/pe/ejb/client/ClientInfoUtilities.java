// Stand-in for the engine client API class filenet.pe.ejb.client.ClientInfoUtilities: only the members that project files call.
package filenet.pe.ejb.client;

public class ClientInfoUtilities
{
	public static void AppendRPCTimingInfo(StringBuffer buf)
	{
		throw new UnsupportedOperationException();
	}
	public static void ResetRPCTimingInfo()
	{
		throw new UnsupportedOperationException();
	}
	public static String GetClientInfo()
	{
		throw new UnsupportedOperationException();
	}
}
