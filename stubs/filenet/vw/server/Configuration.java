// Stand-in for the engine's filenet.vw.server.Configuration: reads the content server URI from
// WcmApiConfig.properties content.
package filenet.vw.server;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class Configuration
{
	public static String GetCEURI(InputStream wcmApiConfig, Object arg2) throws IOException
	{
		Properties props = new Properties();
		props.load(wcmApiConfig);
		return props.getProperty("RemoteServerUrl");
	}
}
