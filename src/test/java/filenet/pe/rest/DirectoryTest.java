package filenet.pe.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.apache.commons.json.JSONArray;
import org.apache.commons.json.JSONObject;
import org.junit.Test;

/**
 * Security domains, the user and group search, and the trace pages.
 */
public class DirectoryTest extends RESTTestBase
{
	private static String names(JSONArray entries) throws Exception
	{
		StringBuilder buf = new StringBuilder();
		for (Object entry : entries)
			buf.append(buf.length() == 0 ? "" : ",").append(((JSONObject) entry).get("name"));
		return buf.toString();
	}

	@Test
	public void securityDomainsSorted() throws Exception
	{
		Reply r = get(V + "securitydomains");
		assertEquals(200, r.status);
		JSONArray domains = r.jsonArray();
		assertEquals("branch,example", names(domains));
		assertEquals("dc=branch,dc=example,dc=com", ((JSONObject) domains.get(0)).get("dn"));
	}

	@Test
	public void oneSecurityDomain() throws Exception
	{
		Reply r = get(V + "securitydomains/example");
		assertEquals(200, r.status);
		assertEquals("dc=example,dc=com", r.json().get("dn"));
		assertEquals("example", r.json().get("name"));
	}

	@Test
	public void usersSearchedSortedAndLimited() throws Exception
	{
		JSONObject found = get(V + "users?searchPattern=DA&sortType=2&domain=branch").json();
		assertEquals(false, found.get("overLimit"));
		JSONArray users = (JSONArray) found.get("users");
		assertEquals("dave,dana", names(users));
		assertEquals("Dave Dunn", ((JSONObject) users.get(0)).get("displayName"));
		assertEquals("dave@branch.example.com", ((JSONObject) users.get(0)).get("email"));
		// display names containing "a", ascending, cut at 2
		JSONObject limited = get(V + "users?searchPattern=a&searchType=2&searchAttribute=1&sortType=1&limit=2&domain=dc=example,dc=com").json();
		assertEquals(true, limited.get("overLimit"));
		assertEquals("admin,bob", names((JSONArray) limited.get("users")));
	}

	@Test
	public void groupsSearchedByDisplayName() throws Exception
	{
		JSONObject found = get(V + "groups?searchPattern=claims&searchType=18&sortType=1&limit=1").json();
		assertEquals(true, found.get("overLimit"));
		JSONArray groups = (JSONArray) found.get("groups");
		assertEquals("Adjusters", names(groups));
		assertEquals("Claims Adjusters", ((JSONObject) groups.get(0)).get("displayName"));
	}

	@Test
	public void traceReport() throws Exception
	{
		getAs("bob", "bob123", V + "currentuser");
		Reply r = get(V + "trace?help=true&systeminfo=true&config=true&viewaudit=true&stats=true");
		assertEquals(200, r.status);
		assertTrue(r.header("Content-Type").startsWith("text/plain"));
		for (String part : new String[] { "HELP:", "SystemInfo:", "java.version=", "AUDIT LOG:", "RPC TIMING since ", "CONFIG:", "[securitydomains, {domainName}]=filenet.pe.rest.handlers.Domain", "ClientInfo:" })
			assertTrue(part, r.body.contains(part));
		assertTrue(r.body.contains("\t/p8/bpm/v1/currentuser\tbob\t200\tOK\t"));

		String before = get(V + "trace?stats=true&resetStats=true").body;
		String after = get(V + "trace?stats=true").body;
		assertFalse(before.equals(after));
	}

	@Test
	public void classLoaderTracePage() throws Exception
	{
		Reply r = get(V + "trace/classloader?classname=filenet.pe.rest.Credentials");
		assertEquals(200, r.status);
		assertTrue(r.header("Content-Type").startsWith("text/html"));
		assertTrue(r.body.contains("Class Location:"));
		assertTrue(r.body.contains("target/classes"));
		assertEquals(405, getAs("bob", "bob123", V + "trace/classloader?classname=filenet.pe.rest.Credentials").status);
	}

	@Test
	public void unknownSearchAttributeAndNonAdminTrace() throws Exception
	{
		assertEquals(400, get(V + "users?searchAttribute=2").status);
		assertEquals(405, getAs("bob", "bob123", V + "trace?viewaudit=true").status);
	}

	@Test
	public void auditBufferGrownThenCleared() throws Exception
	{
		get(V + "trace?clearaudit=true");
		get(V + "currentuser");
		assertEquals(200, get(V + "trace?auditsize=1000").status);
		assertTrue(get(V + "trace?viewaudit=true").body.contains("\t/p8/bpm/v1/currentuser\tadmin\t200"));
		assertEquals(200, get(V + "trace?clearaudit=true").status);
		assertEquals("\nAUDIT LOG:\n", get(V + "trace?viewaudit=true").body);
		get(V + "currentuser");
		assertTrue(get(V + "trace?viewaudit=true").body.contains("\t/p8/bpm/v1/currentuser\tadmin\t200"));
		get(V + "trace?auditsize=500");
	}

	@Test
	public void auditLineKeptWhenAnotherThreadCancels() throws Exception
	{
		AuditTrail.init("GET");
		Thread other = new Thread(AuditTrail::cancel);
		other.start();
		other.join();
		AuditTrail.print("own line");
		StringBuffer buf = new StringBuffer();
		AuditTrail.DumpBuffer(buf);
		assertTrue(buf.toString().contains("\tGET\town line\t"));
	}
}
