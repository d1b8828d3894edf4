package filenet.pe.rest;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.apache.commons.json.JSONArray;
import org.apache.commons.json.JSONObject;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.AfterClass;
import org.junit.BeforeClass;

/**
 * Runs the real servlet in an embedded Jetty on localhost, with the web app's WEB-INF, and calls it
 * over HTTP with Basic authentication as a client would.
 */
public abstract class RESTTestBase
{
	protected static final String V = "/P8BPMREST/p8/bpm/v1/";
	private static Server server;
	private static int port;

	@BeforeClass
	public static void startServer() throws Exception
	{
		server = new Server();
		ServerConnector connector = new ServerConnector(server);
		connector.setHost("127.0.0.1");
		server.addConnector(connector);
		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
		context.setContextPath("/");
		context.setResourceBase("src/main/webapp");
		context.addServlet(P8BPMRESTServlet.class, "/P8BPMREST/*").setInitOrder(1);
		server.setHandler(context);
		server.start();
		port = connector.getLocalPort();
	}

	@AfterClass
	public static void stopServer() throws Exception
	{
		server.stop();
	}

	/** The answer to one request. */
	protected static class Reply
	{
		public int status;
		public String body;
		public Map<String, List<String>> headers;

		public String header(String name)
		{
			for (String key : headers.keySet())
				if (name.equalsIgnoreCase(key))
					return headers.get(key).get(0);
			return null;
		}

		public JSONObject json() throws Exception
		{
			return new JSONObject(body);
		}

		public JSONArray jsonArray() throws Exception
		{
			return new JSONArray(body);
		}
	}

	/**
	 * Sends a request. user may be null for no Authorization header; headers are name, value pairs.
	 */
	protected static Reply call(String method, String path, String user, String password, String body, String... headers) throws Exception
	{
		HttpURLConnection con = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
		con.setRequestMethod(method);
		if (user != null)
			con.setRequestProperty("Authorization", new Credentials(user, password).authHeader);
		for (int i = 0; i + 1 < headers.length; i += 2)
			con.setRequestProperty(headers[i], headers[i + 1]);
		if (body != null)
		{
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", "application/json");
			try (OutputStream out = con.getOutputStream())
			{
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
		}
		Reply r = new Reply();
		r.status = con.getResponseCode();
		r.headers = con.getHeaderFields();
		InputStream in = r.status >= 400 ? con.getErrorStream() : con.getInputStream();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		if (in != null)
			in.transferTo(buf);
		r.body = buf.toString(StandardCharsets.UTF_8);
		return r;
	}

	/** A GET as the given user. */
	protected static Reply getAs(String user, String password, String path, String... headers) throws Exception
	{
		return call("GET", path, user, password, null, headers);
	}

	/** A GET as the administrator of the stand-in's data file. */
	protected static Reply get(String path, String... headers) throws Exception
	{
		return getAs("admin", "admin123", path, headers);
	}
}
