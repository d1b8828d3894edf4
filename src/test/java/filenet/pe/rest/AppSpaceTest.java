package filenet.pe.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.apache.commons.json.JSONArray;
import org.apache.commons.json.JSONObject;
import org.junit.Test;

/**
 * Application spaces and roles: names, the user's roles, a role and its attributes, writable spaces
 * and roles, and role members.
 */
public class AppSpaceTest extends RESTTestBase
{
	private static JSONObject obj(Object o, String... keys) throws Exception
	{
		for (String key : keys)
			o = ((JSONObject) o).get(key);
		return (JSONObject) o;
	}

	@Test
	public void appSpaceNames() throws Exception
	{
		Reply r = get(V + "appspacenames");
		assertEquals(200, r.status);
		assertEquals("HRApp", obj(r.json(), "HRApp").get("name"));
		assertTrue(obj(r.json(), "ClaimsApp").get("rolenames").toString().endsWith("appspacenames/ClaimsApp/rolenames"));
	}

	@Test
	public void roleNames() throws Exception
	{
		Reply r = get(V + "appspacenames/ClaimsApp/rolenames");
		assertEquals(200, r.status);
		assertEquals("Claims Reviewer", obj(r.json(), "Claims Reviewer").get("name"));
		assertEquals("Claims Payer:Claims Reviewer:", r.header("ETag"));
	}

	@Test
	public void myRoles() throws Exception
	{
		Reply mine = get(V + "appspaces/ClaimsApp/myroles");
		assertEquals("[ClaimsPayer]", mine.json().keySet().toString());
		assertTrue(obj(mine.json(), "ClaimsPayer").get("URI").toString().endsWith("appspaces/ClaimsApp/roles/ClaimsPayer"));
		assertEquals(2, get(V + "appspaces/ClaimsApp/myroles?includeAllReadable=true").json().size());

		// bob is a member of ClaimsReviewer through his group Claims
		JSONObject role = obj(getAs("bob", "bob123", V + "appspaces/ClaimsApp/myroles?includeCustomAttributes=true&includeMembers=true").json(), "ClaimsReviewer");
		assertEquals(2, ((Number) obj(role, "customAttributes", "Level").get("value")).intValue());
		JSONObject member = (JSONObject) ((JSONArray) role.get("members")).get(0);
		assertEquals("Claims Team", member.get("displayName"));
		assertEquals(true, member.get("isGroup"));
	}

	@Test
	public void roleWithWorkBasketsAndAttributes() throws Exception
	{
		Reply r = get(V + "appspaces/ClaimsApp/roles/ClaimsPayer?includeCustomAttributes=true");
		assertEquals(200, r.status);
		assertEquals("402:1", r.header("ETag"));
		JSONObject role = r.json();
		assertEquals("http://localhost:8080/claims/pay", role.get("homePage"));
		assertTrue(role.get("attributes").toString().endsWith("appspaces/ClaimsApp/roles/ClaimsPayer/attributes"));
		JSONObject basket = obj(role, "workbaskets", "PaymentsDue");
		assertEquals("Payments Due", basket.get("name"));
		assertTrue(basket.get("URI").toString().endsWith("queues/Payments/workbaskets/PaymentsDue"));
		assertNotNull(basket.get("customAttributes"));
		assertEquals(2, ((JSONArray) role.get("orderedWorkbaskets")).size());

		Reply attrs = get(V + "appspaces/ClaimsApp/roles/ClaimsReviewer/attributes");
		assertEquals("401:2", attrs.header("ETag"));
		assertEquals(1, ((Number) obj(attrs.json(), "Level").get("type")).intValue());
	}

	@Test
	public void writableSpacesAndRoles() throws Exception
	{
		assertEquals("[ClaimsApp, HRApp]", get(V + "writableappspaces").json().keySet().toString());
		assertEquals("{}", getAs("bob", "bob123", V + "writableappspaces").body);
		JSONObject space = get(V + "writableappspaces/ClaimsApp").json();
		assertEquals("Claims department", obj(space, "attributes", "Owner").get("value"));
		assertTrue(space.get("roles").toString().endsWith("writableappspaces/ClaimsApp/roles"));
		JSONObject roles = get(V + "writableappspaces/ClaimsApp/roles").json();
		assertTrue(obj(roles, "ClaimsReviewer").get("role").toString().endsWith("writableappspaces/ClaimsApp/roles/ClaimsReviewer"));
		JSONObject role = get(V + "writableappspaces/ClaimsApp/roles/ClaimsReviewer").json();
		assertTrue(role.get("members").toString().endsWith("/members"));
		assertEquals("Open Reviews", obj(role, "workbaskets", "OpenReviews").get("name"));
		assertEquals(2, ((Number) obj(get(V + role.get("attributes")).json(), "Level").get("value")).intValue());
	}

	@Test
	public void roleMembers() throws Exception
	{
		JSONObject member = (JSONObject) get(V + "writableappspaces/ClaimsApp/roles/ClaimsPayer/members").jsonArray().get(0);
		assertEquals("admin", member.get("name"));
		assertEquals("admin@example.com", member.get("email"));
		assertEquals(false, member.get("isGroup"));
		assertEquals("example", member.get("realm"));
	}

	@Test
	public void changedMembersAreSeenLater() throws Exception
	{
		String path = V + "writableappspaces/HRApp/roles/ExpenseAuditor/members";
		assertFalse(getAs("bob", "bob123", V + "appspaces/HRApp/myroles").json().containsKey("ExpenseAuditor"));
		Reply put = call("PUT", path, "admin", "admin123", "{\"additionList\":[\"bob\"],\"deletionList\":[\"carol\"]}");
		assertEquals(200, put.status);
		assertEquals("bob", ((JSONObject) put.jsonArray().get(0)).get("name"));
		assertEquals(1, get(path).jsonArray().size());
		assertTrue(getAs("bob", "bob123", V + "appspaces/HRApp/myroles").json().containsKey("ExpenseAuditor"));
	}

	@Test
	public void unknownSpaceOrRoleIs404AndNotAdministratorIs403() throws Exception
	{
		String[] missing = { "appspacenames/Nope/rolenames", "appspaces/Nope/myroles", "appspaces/ClaimsApp/roles/Nope",
			"appspaces/ClaimsApp/roles/Nope/attributes", "writableappspaces/Nope", "writableappspaces/Nope/roles",
			"writableappspaces/ClaimsApp/roles/Nope", "writableappspaces/ClaimsApp/roles/Nope/attributes",
			"writableappspaces/ClaimsApp/roles/Nope/members" };
		for (String path : missing)
			assertEquals(path, 404, get(V + path).status);
		assertEquals(403, getAs("bob", "bob123", V + "writableappspaces/ClaimsApp").status);
	}

	@Test
	public void matchingETagIs304() throws Exception
	{
		String[] paths = { "appspacenames/ClaimsApp/rolenames", "appspaces/ClaimsApp/myroles", "appspaces/ClaimsApp/roles/ClaimsPayer",
			"appspaces/ClaimsApp/roles/ClaimsPayer/attributes" };
		for (String path : paths)
			assertEquals(path, 304, get(V + path, "If-None-Match", get(V + path).header("ETag")).status);
	}
}
