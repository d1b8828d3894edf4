/*
 * Tests the REST work class resources end to end: listing work classes, the launch step element
 * and workflow definition, the cached structure, launching a work object, reading it from the
 * roster, and milestones. A launch is two requests. The GET with POE=1 gives a link that already
 * names a work object number, and the POST sends the claim body to that link. Tests that launch
 * find the new object through the last segment of the reply's Location header.
 */
package filenet.pe.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;

import org.apache.commons.json.JSONArray;
import org.apache.commons.json.JSONObject;
import org.junit.Test;

import filenet.pe.rest.handlers.peUtils;

/**
 * Work classes, their structure, launching work objects into a roster, and milestones.
 */
public class WorkClassTest extends RESTTestBase
{
	/**
	 * Launch body: a subject and the selected response, plus two data fields typed 2 (string) and
	 * 8 (float), the codes the region data uses. The amount 420.5 is read back in
	 * rosterWorkObject.
	 */
	private static final String CLAIM = "{\"systemProperties\":{\"subject\":\"Claim C-7001\",\"responses\":[\"Submit\"],\"selectedResponse\":\"Submit\"},"
			+ "\"dataFields\":{\"ClaimNumber\":{\"type\":2,\"isArray\":false,\"value\":\"C-7001\"},\"ClaimAmount\":{\"type\":8,\"isArray\":false,\"value\":420.5}}}";
	/**
	 * Base path of ClaimProcess work objects in DefaultRoster; a 32-hex-digit work object number
	 * is appended to it.
	 */
	private static final String WOB = V + "rosters/DefaultRoster/wc/ClaimProcess/wob/";

	/** Launches a ClaimProcess work object under the number a POE launch step element names; answers the POST. */
	private static Reply launch() throws Exception
	{
		// With POE=1 the reply carries a POE-Links header, a path relative to the v1 root that
		// ends in a newly reserved work object number. The POST below therefore adds the full API
		// prefix.
		String link = get(V + "workclasses/ClaimProcess?POE=1").header("POE-Links");
		// POE=1 on the POST launches the work object under the number the link names.
		return call("POST", "/P8BPMREST/p8/bpm/v1/" + link + "?POE=1", "admin", "admin123", CLAIM);
	}

	private static String wobOf(Reply launched)
	{
		String location = launched.header("Location");
		// Takes the text after the last '/', so ".../wob/ABC" gives "ABC".
		return location.substring(location.lastIndexOf('/') + 1);
	}

	@Test
	public void workClasses() throws Exception
	{
		JSONObject classes = get(V + "workclasses").json();
		assertEquals("workclasses/ClaimProcess", ((JSONObject) classes.get("ClaimProcess")).get("URI"));
		assertEquals("ExpenseReport", ((JSONObject) classes.get("ExpenseReport")).get("name"));
	}

	@Test
	public void launchStepElementAndWorkflowDefinition() throws Exception
	{
		Reply r = get(V + "workclasses/ClaimProcess?POE=1");
		assertEquals(200, r.status);
		JSONObject sys = (JSONObject) r.json().get("systemProperties");
		assertEquals("LaunchStep", sys.get("stepName"));
		// The header path must end in the same number that the returned step element carries as
		// workObjectNumber.
		assertEquals("rosters/DefaultRoster/wc/ClaimProcess/wob/" + sys.get("workObjectNumber"), r.header("POE-Links"));
		assertTrue(((JSONObject) r.json().get("dataFields")).containsKey("ClaimNumber"));
		assertEquals("Launch Processor", ((JSONObject) r.json().get("stepProcessor")).get("name"));
		// Without POE=1 no number is reserved, so the header is absent.
		assertNull(get(V + "workclasses/ExpenseReport").header("POE-Links"));

		// wf=true answers the workflow definition as XML rather than the JSON step element.
		Reply xml = get(V + "workclasses/ClaimProcess?wf=true");
		assertTrue(xml.body.contains("<WorkflowDefinition name=\"ClaimProcess\""));
		assertTrue(xml.body.contains("<Milestone id=\"3\" name=\"ClaimPaid\""));

		Reply unknown = get(V + "workclasses/NoSuchClass");
		assertEquals(500, unknown.status);
		// The engine's invalid work class error comes back as status 500, with its text in
		// UserMessage.
		assertEquals("Invalid Work Class name: NoSuchClass.", ((JSONObject) unknown.json().get("UserMessage")).get("Text"));
	}

	@Test
	public void caseHandlerLaunchDataGivesTheLaunchStepElement() throws Exception
	{
		String wob = "0000000000000000000000000000C001";
		JSONObject data = new JSONObject("{\"systemProperties\":{\"workflowName\":\"ClaimProcess\",\"workObjectNumber\":\"" + wob + "\",\"subject\":\"Claim C-7002\"},"
				+ "\"dataFields\":{\"ClaimNumber\":{\"type\":2,\"isArray\":false,\"value\":\"C-7002\",\"modified\":true}}}");
		// A request is built in memory with the default configuration and no body, so no HTTP call
		// is made.
		PEResourceRequest request = new PEResourceRequest(new HashMap<String, String>(), (String) null, "/p8/bpm/v1/workclasses/ClaimProcess", Configuration.getDefaultConfiguration(), "1");
		// Round trip from JSON to launch data and back to step element JSON; the work object
		// number set in the data must survive it unchanged.
		JSONObject step = peUtils.stepElementDataEx2JSON(peUtils.JSON2StepElementDataEx(data), request);
		JSONObject system = (JSONObject) step.get("systemProperties");
		assertEquals("Claim C-7002", system.get("subject"));
		assertEquals(wob, system.get("workObjectNumber"));
		assertEquals("C-7002", ((JSONObject) ((JSONObject) step.get("dataFields")).get("ClaimNumber")).get("value"));
	}

	@Test
	public void structureWithETag() throws Exception
	{
		Reply r = get(V + "workclasses/ClaimProcess/structure?workSpaceId=1&compoundSteps=true");
		assertEquals(200, r.status);
		JSONObject map = (JSONObject) ((JSONObject) r.json().get("maps")).get("Workflow");
		JSONObject review = (JSONObject) ((JSONObject) map.get("steps")).get("1");
		assertEquals("Reviews", review.get("queueName"));
		assertEquals(4, ((JSONArray) review.get("parameters")).size());
		assertTrue(((JSONObject) map.get("compoundSteps")).containsKey("3"));
		assertEquals(8, ((Number) ((JSONObject) ((JSONObject) r.json().get("fields")).get("ClaimAmount")).get("type")).intValue());
		// Sends the ETag back as If-None-Match without the query parameters, and still expects 304
		// Not Modified.
		assertEquals(304, get(V + "workclasses/ClaimProcess/structure", "If-None-Match", r.header("ETag")).status);
	}

	@Test
	public void launchCreatesTheWorkObjectInTheQueueOfItsFirstStep() throws Exception
	{
		Reply r = launch();
		assertEquals(201, r.status);
		assertEquals(r.header("Location"), r.json().get("URI"));
		// After launch the work object stands at the step after the launch step, here Review in
		// the Reviews queue, rather than at the launch step.
		JSONObject sys = (JSONObject) get(V + "queues/Reviews/stepelements/" + wobOf(r)).json().get("systemProperties");
		assertEquals("Claim C-7001", sys.get("subject"));
		assertEquals("Review", sys.get("stepName"));
	}

	@Test
	public void launchErrors() throws Exception
	{
		String wob = wobOf(launch());
		// A second POE launch on a number already in use is refused with 405, and the Allow header
		// lists only Get and Post.
		Reply again = call("POST", WOB + wob + "?POE=1", "admin", "admin123", CLAIM);
		assertEquals(405, again.status);
		assertEquals("Get, Post", again.header("Allow"));
		// A work object that does not exist cannot be posted to without POE=1, and a JSON array
		// body is rejected even with POE=1; both give 400.
		assertEquals(400, call("POST", WOB + "0000000000000000000000000000BEEF", "admin", "admin123", CLAIM).status);
		assertEquals(400, call("POST", WOB + "0000000000000000000000000000BEEF?POE=1", "admin", "admin123", "[1]").status);
	}

	@Test
	public void rosterWorkObject() throws Exception
	{
		Reply r = get(WOB + wobOf(launch()));
		assertEquals(200, r.status);
		JSONObject fields = (JSONObject) r.json().get("dataFields");
		assertEquals("C-7001", ((JSONObject) fields.get("ClaimNumber")).get("value"));
		assertEquals(420.5, ((Number) ((JSONObject) fields.get("ClaimAmount")).get("value")).doubleValue(), 0);
		assertEquals("admin", ((JSONObject) r.json().get("systemProperties")).get("originator"));
	}

	@Test
	public void rosterWorkObjectErrors() throws Exception
	{
		assertEquals(400, get(WOB + "00000000000000000000000000000000").status);
		assertEquals(404, get(WOB + "0000000000000000000000000000DEAD").status);
		// a completed work object has left the roster; the engine's error stays the cause
		Reply gone = get(WOB + "0000000000000000000000000000A900");
		assertEquals(410, gone.status);
		assertTrue(((JSONObject) gone.json().get("UnderlyingDetails")).get("Causes").toString().contains("has completed"));
	}

	@Test
	public void stepElementMilestones() throws Exception
	{
		String path = V + "queues/Reviews/stepelements/" + wobOf(launch()) + "/milestones";
		Reply r = get(path);
		JSONArray all = r.jsonArray();
		assertEquals(3, all.size());
		// Launching reaches only the launch step's milestone, so the first entry is reached and
		// has a timestamp while the later ones do not.
		assertTrue((Boolean) ((JSONObject) all.get(0)).get("reached"));
		assertNotNull(((JSONObject) all.get(0)).get("timestamp"));
		assertFalse((Boolean) ((JSONObject) all.get(1)).get("reached"));
		assertTrue(r.header("ETag").endsWith(":2+:3+:"));
		// reachedOnly=true narrows the three entries to the single reached one.
		JSONArray reached = get(path + "?reachedOnly=true").jsonArray();
		assertEquals(1, reached.size());
		assertEquals("ClaimReceived", ((JSONObject) reached.get(0)).get("name"));
	}

	@Test
	public void workflowMilestones() throws Exception
	{
		// the completed workflow F900 reached ClaimReviewed twice
		String path = V + "rosters/DefaultRoster/workflows/0000000000000000000000000000F900/milestones";
		// By default each milestone appears once, three in all.
		JSONArray latest = get(path).jsonArray();
		assertEquals(3, latest.size());
		assertEquals("2026-10-03T10:00:00Z", ((JSONObject) latest.get(1)).get("timestamp"));
		// lastOnly=false lists each time a milestone was reached, so the repeated ClaimReviewed
		// raises the count from 3 to 4.
		assertEquals(4, get(path + "?lastOnly=false").jsonArray().size());
		assertEquals(2, get(path + "?level=1").jsonArray().size());
	}
}
