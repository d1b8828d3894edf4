// Stand-in for the engine client API class filenet.pe.ejb.client.ClientInfoUtilities: only the members that project files call.
// The client's RPC timing statistics: the stand-in engine runs in-process and makes no remote calls,
// so there is nothing to time; the statistics only remember when they were last reset.
package filenet.pe.ejb.client;

import java.time.Instant;

public class ClientInfoUtilities
{
	private static volatile Instant s_resetTime = Instant.now();

	public static void AppendRPCTimingInfo(StringBuffer buf)
	{
		buf.append("\nRPC TIMING since ").append(s_resetTime).append(":\n");
		buf.append("No RPCs were made (the engine runs in-process).\n");
	}

	public static void ResetRPCTimingInfo()
	{
		s_resetTime = Instant.now();
	}

	public static String GetClientInfo()
	{
		return "Engine client: in-process stand-in engine, no remote connection\n"
			+ "Java: " + System.getProperty("java.version") + " (" + System.getProperty("java.vendor") + ")\n"
			+ "RPC statistics reset: " + s_resetTime + "\n";
	}
}
