package filenet.pe.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.commons.json.JSONObject;
import org.junit.Test;

/**
 * Log-on, the current user, the servlet's own paths and errors, and the two command-line tools.
 */
public class ServletTest extends RESTTestBase
{
	@Test
	public void currentUser() throws Exception
	{
		Reply r = get(V + "currentuser");
		assertEquals(200, r.status);
		JSONObject user = r.json();
		assertEquals("admin", user.get("name"));
		assertEquals(1001, ((Number) user.get("id")).intValue());
		assertEquals("admin@example.com", user.get("email"));
		assertEquals("Ada Admin", user.get("displayName"));
	}

	@Test
	public void wrongPasswordAndNoCredentialsGiveErrorJSON() throws Exception
	{
		Reply r = getAs("admin", "wrong", V + "currentuser");
		assertEquals(500, r.status);
		JSONObject error = r.json();
		assertTrue(((JSONObject) error.get("UserMessage")).get("Text").toString().contains("admin"));
		assertNotNull(error.get("UnderlyingDetails"));
		assertEquals("filenet.vw.api.VWException", error.get("msg"));
		assertEquals(500, getAs(null, null, V + "currentuser").status);
	}

	@Test
	public void sessionIsCachedInTheHTTPSession() throws Exception
	{
		Reply first = getAs("bob", "bob123", V + "currentuser", "Cookie", "client=1");
		String jsession = first.header("Set-Cookie").split(";")[0];
		String cookies = "client=1; " + jsession;
		assertEquals(200, getAs("bob", "bob123", V + "currentuser", "Cookie", cookies).status);
		// no credentials: only the session cached under these cookies can answer
		Reply cached = getAs(null, null, V + "currentuser", "Cookie", cookies);
		assertEquals(200, cached.status);
		assertEquals("bob", cached.json().get("name"));
	}

	@Test
	public void pathsAndMethodsThatNoHandlerServes() throws Exception
	{
		Reply unknown = get(V + "nosuchthing");
		assertEquals(404, unknown.status);
		assertTrue(unknown.json().get("UserMessage").toString().contains("nosuchthing"));

		Reply delete = call("DELETE", V + "currentuser", "admin", "admin123", null);
		assertEquals(405, delete.status);
		assertEquals("Get", delete.header("Allow"));
		Reply override = call("POST", V + "currentuser", "admin", "admin123", "{}", "X-HTTP-Method-Override", "DELETE");
		assertEquals(405, override.status);

		Reply options = call("OPTIONS", V + "currentuser", null, null, null);
		assertEquals(200, options.status);
		assertEquals("", options.body);
		assertEquals(200, getAs(null, null, "/P8BPMREST").status);
	}

	@Test
	public void errorsOfOneTypeKeepTheirOwnFunction() throws Exception
	{
		VWRESTException path = new VWRESTException(5, VWRESTExceptionType.ERR_INVALID_PATH_invalidP, "a");
		new VWRESTException(22, VWRESTExceptionType.ERR_INVALID_PATH_invalidP, "b");
		assertEquals("<45,5,50>", path.getKey());
		assertTrue(path.toString().startsWith("[PE45050050E] "));
	}

	@Test
	public void fileHandlerReplacesTheDefaultOfAParameterizedPath() throws Exception
	{
		String path = "queues/{queueName}/workbaskets/{workBasketName}";
		Configuration config = Configuration.parse(new ByteArrayInputStream(("<P8BPMREST><resource.handler path=\"" + path
				+ "\" className=\"filenet.pe.rest.handlers.Tracer\"/></P8BPMREST>").getBytes(StandardCharsets.UTF_8)));
		int entries = 0;
		for (String[] tokens : config.parameterizedPaths.keySet())
			entries += String.join("/", tokens).equals(path) ? 1 : 0;
		assertEquals(1, entries);
		assertEquals("filenet.pe.rest.handlers.Tracer", config.getPathHelper("queues/Q/workbaskets/B", path).getHandlerClass());
	}

	@Test
	public void classLoaderPage() throws Exception
	{
		String page = "/P8BPMREST/admin/classloader?classname=filenet.pe.rest.Credentials";
		assertEquals(403, getAs(null, null, page).status);
		assertEquals(403, getAs("bob", "bob123", page).status);
		Reply found = getAs("admin", "admin123", page);
		assertEquals(200, found.status);
		assertTrue(found.body.contains("Class Location:"));
		assertTrue(found.body.contains("target/classes"));
		Reply missing = getAs("admin", "admin123", "/P8BPMREST/admin/classloader?classname=no.such.Clazz");
		assertTrue(missing.body.contains("Error:"));
		assertTrue(missing.body.contains("ClassNotFoundException"));
	}

	@Test
	public void commandLineTools() throws Exception
	{
		PrintStream stdout = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		File in = File.createTempFile("json-in", ".json");
		File out = File.createTempFile("json-out", ".json");
		Files.writeString(in.toPath(), "{\"a\":[1,{\"b\":\"c\"}]}");
		try
		{
			System.setOut(new PrintStream(buf, true, "UTF-8"));
			Credentials.main(new String[] { "admin", "admin123" });
			JSONUtils.main(new String[] { "/in", in.getPath(), "/out", out.getPath() });
		}
		finally
		{
			System.setOut(stdout);
		}
		String printed = buf.toString(StandardCharsets.UTF_8);
		assertTrue(printed.startsWith("Authorization : Basic YWRtaW46YWRtaW4xMjM="));
		String written = Files.readString(out.toPath(), StandardCharsets.UTF_8);
		assertTrue(printed.endsWith(written + System.lineSeparator()));
		assertTrue(written.contains("\n"));
		assertEquals(new JSONObject("{\"a\":[1,{\"b\":\"c\"}]}").toString(), new JSONObject(written).toString());
		assertTrue(JSONUtils.ObjectsAreEqual("{\"a\":null}", "{\"a\": null}"));
	}
}
