package filenet.pe.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.json.JSONArray;
import org.apache.commons.json.JSONObject;
import org.junit.Test;

/**
 * The federated task API: systems, process apps, task queries, a query's tasks, attributes and
 * count, and task actions. Read-only; the claims are picked by claim number, so work that other
 * tests launch into the same queues does not count.
 */
public class TaskTest extends RESTTestBase
{
	private static final String ROLE = "/P8BPMREST/p8/bpm/ICMRole/RESTCP/v1/";
	private static final String PERSONAL = "/P8BPMREST/p8/bpm/ICMPersonal/RESTCP/v1/";
	private static final String REVIEWS = ROLE + "tasks/query/OpenReviews";
	private static final String CLAIMS = "BD_CLAIM_NUMBER IN ('C-1001', 'C-1002', 'C-1003')";
	private static final String WOB = "0000000000000000000000000000A00";

	private static String enc(String text)
	{
		return URLEncoder.encode(text, StandardCharsets.UTF_8).replace("+", "%20");
	}

	private static JSONArray items(Reply r) throws Exception
	{
		assertEquals(r.body, 200, r.status);
		return (JSONArray) r.json().get("items");
	}

	/** The work object numbers' last digits of the tasks, in order. */
	private static List<String> tasks(Reply r) throws Exception
	{
		List<String> wobs = new ArrayList<String>();
		for (Object item : items(r))
			wobs.add(((JSONObject) item).get("TASK.TKIID").toString().substring(WOB.length(), WOB.length() + 1));
		return wobs;
	}

	private static int count(String path) throws Exception
	{
		Reply r = get(path);
		assertEquals(r.body, 200, r.status);
		return ((Number) r.json().get("count")).intValue();
	}

	@Test
	public void systems() throws Exception
	{
		Reply r = get(PERSONAL + "systems");
		assertEquals(200, r.status);
		JSONObject system = (JSONObject) ((JSONArray) r.json().get("systems")).get(0);
		assertEquals("_ICM:localhost:RESTCP:ICMPersonal", system.get("systemID"));
		assertEquals("SYSTEM_TYPE_ICM", system.get("systemType"));
	}

	@Test
	public void processApps() throws Exception
	{
		Reply r = get(ROLE + "processApps");
		assertEquals(200, r.status);
		JSONObject app = (JSONObject) ((JSONArray) r.json().get("processAppsList")).get(0);
		assertEquals("ClaimsApp", app.get("name"));
		assertEquals(301, ((Number) app.get("ID")).intValue());
		assertEquals("Claims handling", app.get("description"));
	}

	@Test
	public void taskQueriesOfAnAppByFederation() throws Exception
	{
		JSONArray role = items(get(ROLE + "tasks/queries?processAppName=ClaimsApp"));
		assertEquals(2, role.size());
		assertEquals("OpenReviews", ((JSONObject) role.get(0)).get("name"));
		assertEquals("Payments Due", ((JSONObject) role.get(1)).get("displayName"));
		JSONArray personal = items(get(PERSONAL + "tasks/queries?processAppName=ClaimsApp"));
		assertEquals(1, personal.size());
		assertEquals("MyWork", ((JSONObject) personal.get(0)).get("name"));

		assertEquals(400, get(ROLE + "tasks/queries").status);
		assertEquals(404, get(ROLE + "tasks/queries?processAppName=HRApp").status);
		assertEquals(400, get(REVIEWS).status);
		assertEquals(404, get(ROLE + "tasks/query/NoSuchQuery?processAppName=ClaimsApp").status);
		assertEquals(404, get(REVIEWS + "/count?processAppName=HRApp").status);
	}

	@Test
	public void tasksOfAQuery() throws Exception
	{
		Reply r = get(REVIEWS + "?processAppName=ClaimsApp&queryFilter=" + enc("ClaimNumber IN ('C-1001', 'C-1002')"));
		JSONArray items = items(r);
		assertEquals(2, items.size());
		JSONObject task = (JSONObject) items.get(0);
		assertEquals(WOB + "1:Reviews:RESTCP:OS1:ClaimsApp", task.get("TASK.TKIID"));
		assertEquals("C-1001", task.get("Claim Number"));
		assertEquals(2, ((Number) task.get("Priority")).intValue());
		assertEquals("2026-11-02T09:00:00Z", task.get("Received"));
		assertEquals("carol", ((JSONObject) items.get(1)).get("Locked By"));
		assertEquals(8, ((JSONArray) r.json().get("attributeInfo")).size());
	}

	@Test
	public void filtersSortsPagesAndSelects() throws Exception
	{
		String claims = REVIEWS + "?processAppName=ClaimsApp&selectedAttributes=BD_CLAIM_NUMBER,BD_PRIORITY,OWNER&queryFilter=";
		// AND binds before OR; a time against TS(...); a task id against ID(...)
		assertEquals(List.of("1", "3"), tasks(get(claims + enc("BD_CLAIM_NUMBER = 'C-1003' OR BD_PRIORITY <= 2 AND BD_CLAIM_NUMBER = 'C-1001'"))));
		assertEquals(List.of("1"), tasks(get(claims + enc("BD_PRIORITY <= 2 AND (BD_CLAIM_NUMBER = 'C-1001' OR BD_CLAIM_NUMBER = 'C-1003')"))));
		assertEquals(List.of("2", "3"), tasks(get(claims + enc(CLAIMS + " AND ACTIVATED >= TS('2026-11-03T00:00:00Z')"))));
		assertEquals(List.of("3"), tasks(get(claims + enc("TKIID = ID('" + WOB.toLowerCase() + "3')"))));

		// a sort on the first field of an index reads that index, also descending
		Reply byPriority = get(claims + enc(CLAIMS) + "&sortAttributes=BD_PRIORITY");
		assertEquals(List.of("2", "1", "3"), tasks(byPriority));
		JSONObject first = (JSONObject) items(byPriority).get(0);
		assertEquals("C-1002", first.get("BD_CLAIM_NUMBER"));
		assertEquals("carol", first.get("OWNER"));
		assertEquals(4, first.size());
		assertEquals(List.of("3", "2", "1"), tasks(get(claims + enc(CLAIMS) + "&sortAttributes=" + enc("ACTIVATED DESC"))));
		assertEquals(List.of("1"), tasks(get(claims + enc(CLAIMS) + "&sortAttributes=BD_PRIORITY&size=1&offset=1")));

		// only unlocked tasks to assess; none to work on
		assertFalse(tasks(get(claims + enc(CLAIMS) + "&interactionFilter=ASSESS_AVAILABLE")).contains("2"));
		assertEquals(List.of(), tasks(get(claims + enc(CLAIMS) + "&interactionFilter=WORK_ON")));
		assertEquals(List.of("3"), tasks(get(claims + enc("BD_CLAIM_NUMBER = 'C-1002' OR BD_CLAIM_NUMBER = 'C-1003'") + "&interactionFilter=ASSESS_AVAILABLE")));
		assertEquals(List.of("3"), tasks(get(claims + enc("F_Locked = FALSE AND BD_CLAIM_NUMBER = 'C-1003'"))));

		assertEquals(500, get(claims + enc("NoSuchField = 1")).status);
		assertEquals(500, get(claims + enc("(BD_PRIORITY = 1")).status);
	}

	@Test
	public void queryAttributes() throws Exception
	{
		Reply r = get(REVIEWS + "/attributes?processAppName=ClaimsApp");
		assertEquals("Open Reviews", r.json().get("displayName"));
		JSONArray attributes = items(r);
		JSONObject claimNumber = (JSONObject) attributes.get(0);
		assertEquals("BD_CLAIM_NUMBER", claimNumber.get("name"));
		assertEquals("Claim Number", claimNumber.get("sourceAttribute"));
		assertEquals(true, claimNumber.get("isSortable"));
		assertEquals("DECIMAL", ((JSONObject) attributes.get(1)).get("type"));
		JSONObject activated = (JSONObject) attributes.get(attributes.size() - 1);
		assertEquals("ACTIVATED", activated.get("name"));
		assertEquals(true, activated.get("isSortable"));
	}

	@Test
	public void countOfAQuery() throws Exception
	{
		String count = REVIEWS + "/count?processAppName=ClaimsApp&queryFilter=";
		assertEquals(3, count(count + enc(CLAIMS)));
		assertEquals(1, count(count + enc("BD_CLAIM_NUMBER = 'C-1002'")));
		assertEquals(0, count(count + enc("BD_CLAIM_NUMBER = 'C-1002'") + "&interactionFilter=ASSESS_AND_WORK_ON"));
		// the personal Inbox holds only the user's tasks of the app's solution
		String inbox = PERSONAL + "tasks/query/MyWork/count?processAppName=ClaimsApp&queryFilter=" + enc("BD_TOTAL = 312.4");
		assertEquals(1, count(inbox));
		assertEquals(1, count(PERSONAL + "tasks/query/MyWork/count?processAppName=ClaimsApp&queryFilter=" + enc("BD_TOTAL = 45 OR BD_TOTAL = 312.4")));
		Reply bob = getAs("bob", "bob123", inbox);
		assertEquals(0, ((Number) bob.json().get("count")).intValue());
	}

	@Test
	public void taskActions() throws Exception
	{
		String actions = ROLE + "task/actions?taskIDs=" + WOB + "1:Reviews:RESTCP:OS1:ClaimsApp," + WOB + "2:Reviews";
		JSONArray tasks = (JSONArray) get(actions).json().get("tasks");
		assertEquals(WOB + "1:Reviews:RESTCP:OS1:ClaimsApp", ((JSONObject) tasks.get(0)).get("tkiid"));
		assertEquals(List.of("ACTION_COMPLETE", "ACTION_TRANSFERWORKITEM"), ((JSONObject) tasks.get(0)).get("actions"));
		assertTrue(((JSONArray) ((JSONObject) tasks.get(1)).get("actions")).isEmpty());
		// the lock owner may act on her locked task
		JSONArray carols = (JSONArray) getAs("carol", "carol123", actions).json().get("tasks");
		assertFalse(((JSONArray) ((JSONObject) carols.get(1)).get("actions")).isEmpty());
		// tasks of two queues
		JSONArray two = (JSONArray) get(ROLE + "task/actions?taskIDs=" + WOB + "1:Reviews," + WOB + "4:Payments").json().get("tasks");
		assertEquals(WOB + "4:Payments", ((JSONObject) two.get(1)).get("tkiid"));
	}
}
