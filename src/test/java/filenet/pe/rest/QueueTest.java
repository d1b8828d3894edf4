package filenet.pe.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.json.JSONArray;
import org.apache.commons.json.JSONObject;
import org.junit.Test;

/**
 * Work baskets, their queue elements and counts, and step elements read and changed. The tests that
 * change work items use their own (A006 to A009 of the Reviews queue).
 */
public class QueueTest extends RESTTestBase
{
	private static final String WB = V + "queues/Reviews/workbaskets/OpenReviews";
	private static final String W = "0000000000000000000000000000";
	private static final String SE = V + "queues/Reviews/stepelements/" + W;

	private static Reply put(String path, String body) throws Exception
	{
		return call("PUT", path, "admin", "admin123", body, "If-Match", get(path.replaceAll("\\?.*", "")).header("ETag"));
	}

	private static List<String> wobs(Reply r) throws Exception
	{
		List<String> wobs = new ArrayList<String>();
		for (Object e : (JSONArray) r.json().get("queueElements"))
			wobs.add((String) ((JSONObject) e).get("workObjectNumber"));
		return wobs;
	}

	@Test
	public void workBasket() throws Exception
	{
		Reply r = get(WB + "?includeCustomAttributes=true");
		assertEquals(200, r.status);
		assertEquals("101:3", r.header("ETag"));
		JSONObject wb = r.json();
		assertEquals("Open Reviews", wb.get("name"));
		JSONObject claim = (JSONObject) ((JSONObject) wb.get("columns")).get("ClaimNumber");
		assertEquals("Claim", claim.get("prompt"));
		assertTrue(claim.get("customAttributes").toString().contains("Width"));
		assertEquals(5L, ((Number) ((JSONObject) ((JSONObject) wb.get("filters")).get("MinAmount")).get("operator")).longValue());
		assertTrue(wb.get("customAttributes").toString().contains("OneBPMQuery"));
		assertEquals("queues/Reviews/workbaskets/OpenReviews/queueelements", wb.get("queueElements"));
		assertEquals(304, get(WB, "If-None-Match", "101:3").status);
		assertEquals(404, get(V + "queues/Reviews/workbaskets/NoSuchBasket").status);
		assertEquals(200, get(V + "queues/%22Reviews%22/workbaskets/%22OpenReviews%22").status);
	}

	@Test
	public void workBasketParts() throws Exception
	{
		assertEquals("ClaimAmount", ((JSONObject) get(WB + "/filters").json().get("MinAmount")).get("searchFieldName"));
		assertEquals(8, get(WB + "/columns").json().size());
		assertTrue(get(WB + "/attributes").json().containsKey("Color"));
		JSONObject wb = get(WB).json();
		assertTrue(get(V + ((JSONObject) ((JSONObject) wb.get("filters")).get("ClaimNo")).get("attributes")).json().containsKey("Hint"));
		assertTrue(get(V + ((JSONObject) ((JSONObject) wb.get("columns")).get("ClaimNumber")).get("attributes")).json().containsKey("Width"));
		assertEquals(404, get(WB + "/filters/NoSuchFilter/attributes").status);
		assertEquals(404, get(WB + "/columns/NoSuchColumn/attributes").status);
	}

	@Test
	public void queueElementsPagedOrderedAndFiltered() throws Exception
	{
		List<String> all = wobs(get(WB + "/queueelements?orderBy=ClaimAmount&queryFlags=16384"));
		List<String> paged = new ArrayList<String>();
		String last = null;
		do
		{
			Reply page = get(WB + "/queueelements?orderBy=ClaimAmount&queryFlags=16384&pageSize=2" + (last == null ? "" : "&lastRecord=" + last));
			assertTrue(wobs(page).size() <= 2);
			paged.addAll(wobs(page));
			last = (String) page.json().get("lastRecord");
		}
		while (last != null);
		assertEquals(all, paged);
		assertTrue(all.indexOf(W + "A002") < all.indexOf(W + "A003"));

		JSONObject filtered = get(WB + "/queueelements?filters=%5BMinAmount%3D100,Priority%3D2%5D").json();
		for (Object e : (JSONArray) filtered.get("queueElements"))
		{
			JSONObject columns = (JSONObject) ((JSONObject) e).get("columns");
			assertTrue(((Number) columns.get("ClaimAmount")).doubleValue() >= 100);
			assertEquals(2L, ((Number) columns.get("Priority")).longValue());
		}
		JSONObject a002 = (JSONObject) ((JSONArray) get(WB + "/queueelements?fv=1&filters=%5BClaimNo%3DC-1002%5D").json().get("queueElements")).get(0);
		assertEquals("Carol Clark", ((JSONObject) a002.get("columns")).get("F_LockUser"));
		assertEquals("queues/Reviews%280%29/stepelements/" + W + "A002", a002.get("stepElement"));
		assertTrue(filtered.get("stepProcessors").toString().contains("Step Processor"));
	}

	@Test
	public void queueElementsCount() throws Exception
	{
		assertEquals((long) wobs(get(WB + "/queueelements")).size(), ((Number) get(WB + "/queueelements/count").json().get("count")).longValue());
		// no filter pairs: no filtering
		assertEquals(get(WB + "/queueelements/count").body, get(WB + "/queueelements/count?filters=%5B%5D&fv=1").body);
		String filters = "filters=%5BReceivedAfter%3D2026-11-04T00:00:00Z%5D";
		assertEquals((long) wobs(get(WB + "/queueelements?" + filters)).size(), ((Number) get(WB + "/queueelements/count?" + filters).json().get("count")).longValue());
	}

	@Test
	public void badFilterValueAndUnknownBasket() throws Exception
	{
		Reply bad = get(WB + "/queueelements?filters=%5BMinAmount%3Dlots%5D");
		assertEquals(500, bad.status);
		assertTrue(bad.body.contains("Invalid filters parameter"));
		assertEquals(404, get(V + "queues/Reviews/workbaskets/NoSuchBasket/queueelements/count").status);
	}

	@Test
	public void stepElement() throws Exception
	{
		Reply r = get(SE + "A001");
		assertEquals(200, r.status);
		assertEquals("Review", ((JSONObject) r.json().get("systemProperties")).get("stepName"));
		assertEquals(304, get(SE + "A001", "If-None-Match", r.header("ETag")).status);
		assertEquals(404, get(SE + "AFFF").status);
	}

	@Test
	public void lockSaveAbortAndTheirErrors() throws Exception
	{
		String path = SE + "A006";
		assertEquals(409, call("PUT", path + "?action=lock", "admin", "admin123", null).status);
		String etag = get(path).header("ETag");
		Reply lock = put(path + "?action=lock&responseContent=1", null);
		assertEquals(200, lock.status);
		assertEquals("admin", ((JSONObject) lock.json().get("systemProperties")).get("lockedBy"));
		assertEquals(409, call("PUT", path + "?action=abort", "admin", "admin123", null, "If-Match", etag).status);
		assertEquals(400, put(path + "?action=frobnicate", null).status);
		assertEquals(400, put(path + "?action=save", "{}").status);

		Reply save = put(path + "?action=save", "{\"systemProperties\":{\"selectedResponse\":\"Reject\",\"comment\":\"too high\"},"
				+ "\"dataFields\":{\"ClaimAmount\":{\"type\":8,\"isArray\":false,\"value\":60.0,\"modified\":true}}}");
		assertEquals(204, save.status);
		assertEquals("", save.body);
		assertEquals(get(path).header("ETag"), save.header("ETag"));
		JSONObject saved = get(path).json();
		assertEquals("too high", ((JSONObject) saved.get("systemProperties")).get("comment"));
		assertEquals(60.0, ((Number) ((JSONObject) ((JSONObject) saved.get("dataFields")).get("ClaimAmount")).get("value")).doubleValue(), 0);

		assertEquals(204, put(path + "?action=abort", null).status);
		assertEquals("", ((JSONObject) get(path).json().get("systemProperties")).get("lockedBy"));
	}

	@Test
	public void dispatchToTheNextStepAndToCompletion() throws Exception
	{
		String path = SE + "A007";
		put(path + "?action=lock", null);
		assertEquals(204, put(path + "?action=dispatch", "{\"systemProperties\":{\"selectedResponse\":\"Approve\"}}").status);
		assertEquals(404, get(path).status);
		String payment = path.replace("Reviews", "Payments");
		assertEquals("Payment", ((JSONObject) get(payment).json().get("systemProperties")).get("stepName"));
		put(payment + "?action=lock", null);
		assertEquals(204, put(payment + "?action=dispatch", "{\"systemProperties\":{\"selectedResponse\":\"Paid\"}}").status);
		assertEquals(404, get(payment).status);
	}

	@Test
	public void reassignMoveToInboxAndReturnToSource() throws Exception
	{
		String path = SE + "A008";
		assertEquals(400, put(path + "?action=reassign", null).status);
		assertEquals(204, put(path + "?action=reassign&participant=bob&domain=dc%3Dexample,dc%3Dcom&delegateFlag=true", null).status);
		String bobs = path.replace("Reviews", "Inbox");
		assertEquals(404, get(bobs).status);
		JSONObject delegated = (JSONObject) getAs("bob", "bob123", bobs).json().get("systemProperties");
		assertEquals(false, delegated.get("canReassign"));
		assertEquals(true, delegated.get("canReturnToSource"));
		String etag = getAs("bob", "bob123", bobs).header("ETag");
		assertEquals(204, call("PUT", bobs + "?action=returnToSource", "bob", "bob123", null, "If-Match", etag).status);

		assertEquals(204, put(path + "?action=moveToInbox", null).status);
		assertTrue(wobs(get(V + "queues/Inbox/workbaskets/MyWork/queueelements")).contains(W + "A008"));
		assertEquals(204, put(bobs + "?action=returnToSource", null).status);
		assertEquals("", ((JSONObject) get(path).json().get("systemProperties")).get("lockedBy"));

		assertEquals(409, put(SE + "A009?action=reassign&participant=bob", null).status);
	}
}
