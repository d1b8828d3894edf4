// Stand-in engine server state: the one isolated region that the stand-in engine serves, loaded once
// from the data file region.json (stubs/, on the class path). The stand-in API computes every answer
// from this state and the call's input, and makes its changes (launch, lock, save, dispatch, member
// edits) to it in memory; nothing is written back to the file.
package filenet.vw.api;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import filenet.vw.base.DateHelper;

import org.apache.commons.json.JSONArray;
import org.apache.commons.json.JSONObject;

/**
 * The data file's sections (JSON), each a list of objects unless noted:
 * <ul>
 * <li>server, region, objectStore, databaseType: plain values of the region.</li>
 * <li>domains: security domains {name, dn, users, groups}; users {name, password, id, displayName,
 * email, groups[names]}, groups {name, id, displayName}.</li>
 * <li>stepProcessors: {id, name, appType, processorType, width, height, applicationName,
 * locations{id: url}}.</li>
 * <li>workClasses: {name, description, baseWorkClass, roster, eventLog, id, revision, workSpaceId,
 * wsdlVersion, regionTimeStamp, launchable, launchStepProcessor, fields, maps}; fields {name,
 * description, type, isArray, mergeType, value}; maps {name, id, description, steps,
 * compoundSteps}; steps {id, name, description, queue (null for the launch step), participant (for
 * Inbox steps), requestedInterface, stepProcessor, responses, attributes, parameters{name, mode,
 * value (the expression bound, by default the field's name)}, milestones{id, name, level,
 * message}}; compoundSteps (map nodes other than steps) {id, name, description, attributes}. The
 * first map's step without a queue is the launch step, and work starts at the step after it. Field
 * types: 1 integer, 2 string, 4 boolean, 8 float, 16 time, 32 attachment, 64 participant, 512
 * GUID. Parameter modes: 1 in, 2 out, 3 in/out.</li>
 * <li>queues: {name, type (1 work queue, 2 user queue), isConnectorQueue, fields[names], indexes{name,
 * fields}, workBaskets}; work baskets {id, revision, name, authoredName, description,
 * showWorkForAllUsers, attributes, columns{name, authoredName, prompt, type, sortable, attributes},
 * filters{name, authoredName, description, prompt, type, operator, searchField, attributes}}. Filter
 * operators: 1 =, 2 &lt;&gt;, 3 &lt;, 4 &lt;=, 5 &gt;=, 6 starts with, 7 &gt;.</li>
 * <li>workItems: {wobNum, workflowNumber, workClass, roster, map, stepId, stepName, queue,
 * participant, subject, comment, originator, launchDate, createTime, deadline, reminder, lockedBy,
 * utag, selectedResponse, canReassign, source, fields{name: value}, milestones{id: reached time, or
 * a list of times for a milestone reached more than once}}; times are UTC strings. A completed work
 * item has no queue. A work item's roster holds it until it completes. source: where a reassigned
 * work item came from, {queue, participant, canReassign}; null otherwise.</li>
 * <li>appSpaces: {name, authoredName, description, id, administrators[user or group names],
 * attributes, roles}; roles {id, revision, name, authoredName, description, homePage, attributes,
 * members[user or group names], workBaskets{queue, workBasket (authored name)}}. Any user reads
 * every role; a role is the user's when the user or one of the user's groups is a member; only the
 * administrators see a space as writable and change its role members.</li>
 * <li>attributes, wherever they stand: {name, type, isArray, value} (see VWAttributeInfo).</li>
 * </ul>
 */
final class Region
{
	static final String DATA_FILE = "/region.json";
	private static JSONObject s_data;

	private Region()
	{
	}

	/** The region's state, read from the data file on first use. */
	static synchronized JSONObject data()
	{
		if (s_data == null)
		{
			try (InputStream in = Region.class.getResourceAsStream(DATA_FILE))
			{
				ByteArrayOutputStream buf = new ByteArrayOutputStream();
				in.transferTo(buf);
				s_data = new JSONObject(buf.toString(StandardCharsets.UTF_8));
			}
			catch (Exception e)
			{
				throw new IllegalStateException("The stand-in engine cannot read " + DATA_FILE, e);
			}
		}
		return s_data;
	}

	/** A value of an entry of the state (a JSON object). */
	static Object get(Map<?, ?> entry, String key)
	{
		return entry == null ? null : entry.get(key);
	}

	static String str(Map<?, ?> entry, String key)
	{
		Object v = get(entry, key);
		return v == null ? null : v.toString();
	}

	static int num(Map<?, ?> entry, String key)
	{
		Object v = get(entry, key);
		return v instanceof Number ? ((Number) v).intValue() : 0;
	}

	/** The JSON objects of an array value; an empty list when there is none. */
	@SuppressWarnings("unchecked")
	static List<JSONObject> list(Map<?, ?> entry, String key)
	{
		Object v = get(entry, key);
		return v instanceof JSONArray ? (List<JSONObject>) v : new ArrayList<JSONObject>();
	}

	/** The first object of the list whose key has the given value, ignoring case; null if none. */
	static JSONObject find(List<JSONObject> entries, String key, String value)
	{
		for (JSONObject e : entries)
		{
			if (value != null && value.equalsIgnoreCase(str(e, key)))
				return e;
		}
		return null;
	}

	/** The security domain that holds the user or group entry. */
	static JSONObject domainOf(JSONObject participant)
	{
		for (JSONObject d : list(data(), "domains"))
		{
			if (list(d, "users").contains(participant) || list(d, "groups").contains(participant))
				return d;
		}
		return null;
	}

	/** A user of any security domain by name, or null. */
	static JSONObject user(String name)
	{
		for (JSONObject d : list(data(), "domains"))
		{
			JSONObject u = find(list(d, "users"), "name", name);
			if (u != null)
				return u;
		}
		return null;
	}

	/** A group of any security domain by name, or null. */
	static JSONObject group(String name)
	{
		for (JSONObject d : list(data(), "domains"))
		{
			JSONObject g = find(list(d, "groups"), "name", name);
			if (g != null)
				return g;
		}
		return null;
	}

	/** A work class by name, or null. */
	static JSONObject workClass(String name)
	{
		return find(list(data(), "workClasses"), "name", name);
	}

	/** A queue by name, or null. */
	static JSONObject queue(String name)
	{
		return find(list(data(), "queues"), "name", name);
	}

	/** A work item by work object number, or null. */
	static JSONObject workItem(String wobNum)
	{
		return find(list(data(), "workItems"), "wobNum", wobNum);
	}

	/** The step definition a work item stands at, or null. */
	static JSONObject step(JSONObject workItem)
	{
		JSONObject map = find(list(workClass(str(workItem, "workClass")), "maps"), "name", str(workItem, "map"));
		for (JSONObject step : list(map, "steps"))
			if (num(step, "id") == num(workItem, "stepId"))
				return step;
		return null;
	}

	/**
	 * The work items that a session sees in a queue, in the data file's order: all of a work queue's,
	 * and of a user queue (Inbox) those assigned to the session's user.
	 */
	static synchronized List<JSONObject> itemsInQueue(JSONObject queue, VWSession session)
	{
		List<JSONObject> items = new ArrayList<JSONObject>();
		String user = str(session.m_user, "name");
		for (JSONObject item : list(data(), "workItems"))
		{
			if (!str(queue, "name").equalsIgnoreCase(str(item, "queue")))
				continue;
			if (num(queue, "type") == 2 && (user == null || !user.equalsIgnoreCase(str(item, "participant"))))
				continue;
			items.add(item);
		}
		return items;
	}

	/** Marks a change to a work item: its update tag (F_UniqueId, F_UTAGID) moves on. */
	static synchronized void touch(JSONObject workItem)
	{
		workItem.put((Object) "utag", num(workItem, "utag") + 1);
	}

	/**
	 * The value of a queue field of a work item: the system fields F_WobNum, F_WorkFlowNumber,
	 * F_Subject, F_StepName, F_LockUser (user name), F_Locked (0 or 1), F_CreateTime (Date),
	 * F_UniqueId (Double), F_Originator, F_Comment; otherwise its data field, a time field as a Date.
	 */
	static Object fieldValue(JSONObject workItem, String name)
	{
		switch (name)
		{
			case "F_WobNum": return str(workItem, "wobNum");
			case "F_WorkFlowNumber": return str(workItem, "workflowNumber");
			case "F_Subject": return str(workItem, "subject");
			case "F_StepName": return str(workItem, "stepName");
			case "F_LockUser": return str(workItem, "lockedBy");
			case "F_Locked": return get(workItem, "lockedBy") == null ? 0 : 1;
			case "F_CreateTime": return date(str(workItem, "createTime"));
			case "F_UniqueId": return Double.valueOf(num(workItem, "utag"));
			case "F_Originator": return str(workItem, "originator");
			case "F_Comment": return str(workItem, "comment");
			default:
				Object value = get((Map<?, ?>) get(workItem, "fields"), name);
				JSONObject field = find(list(workClass(str(workItem, "workClass")), "fields"), "name", name);
				if (value instanceof String && num(field, "type") == 16)
					return date((String) value);
				return value;
		}
	}

	/** A UTC time string of the data file as a Date; null stays null. */
	static Date date(String utc)
	{
		try
		{
			return utc == null ? null : DateHelper.convertUTCStringToDate(utc);
		}
		catch (ParseException e)
		{
			throw new IllegalStateException("Not a UTC time in " + DATA_FILE + ": " + utc, e);
		}
	}

	/** The first entry of the list with the given name, or else authored name, ignoring case; null if none. */
	static JSONObject named(List<JSONObject> entries, String name)
	{
		JSONObject e = find(entries, "name", name);
		return e != null ? e : find(entries, "authoredName", name);
	}

	/** The "name" values of the entries, in their order. */
	static String[] names(List<JSONObject> entries)
	{
		String[] names = new String[entries.size()];
		for (int i = 0; i < names.length; i++)
			names[i] = str(entries.get(i), "name");
		return names;
	}

	// Work classes, launching and milestones

	/** Work object numbers handed out for a launch that names its work object first (POE), not yet taken. */
	private static final Set<String> s_reservedWobNums = new HashSet<String>();

	/** A launchable work class by name; an unknown or not launchable one is the invalid work class error. */
	static JSONObject launchableWorkClass(String name)
	{
		JSONObject workClass = workClass(name);
		if (workClass == null || !Boolean.TRUE.equals(get(workClass, "launchable")))
			throw invalidWorkClass(name);
		return workClass;
	}

	/** The engine's error for a work class that does not exist (or cannot be used so). */
	static VWServerException invalidWorkClass(String name)
	{
		return new VWServerException(-714276763, "vw.api.InvalidWorkClass", "The work class {0} does not exist or cannot be used so.", name);
	}

	/** Whether the text is a work object (or workflow) number: 32 hexadecimal digits. */
	static boolean isWobNum(String text)
	{
		return text != null && text.matches("[0-9A-Fa-f]{32}");
	}

	/** One above the highest number in use under the work items' key (and among the reserved ones), as 32 hex digits. */
	private static String nextNumber(String key, Set<String> reserved)
	{
		BigInteger max = BigInteger.ZERO;
		List<String> used = new ArrayList<String>(reserved);
		for (JSONObject item : list(data(), "workItems"))
			used.add(str(item, key));
		for (String number : used)
			if (isWobNum(number))
				max = max.max(new BigInteger(number, 16));
		return String.format("%032X", max.add(BigInteger.ONE));
	}

	/** Reserves a new work object number for a launch step element that names its work object before it exists. */
	static synchronized String reserveWobNum()
	{
		String wobNum = nextNumber("wobNum", s_reservedWobNums);
		s_reservedWobNums.add(wobNum);
		return wobNum;
	}

	/** The time now as a UTC string of the data file. */
	static String now()
	{
		return DateHelper.convertDateToUTCString(new Date());
	}

	/** The map a work class's work starts in: its first. */
	static JSONObject launchMap(JSONObject workClass)
	{
		List<JSONObject> maps = list(workClass, "maps");
		return maps.isEmpty() ? null : maps.get(0);
	}

	/** The launch step: the launch map's step without a queue. */
	static JSONObject launchStep(JSONObject workClass)
	{
		for (JSONObject step : list(launchMap(workClass), "steps"))
			if (get(step, "queue") == null)
				return step;
		return null;
	}

	/** The step after the given one in its map; null after the last. */
	static JSONObject nextStep(JSONObject map, JSONObject step)
	{
		List<JSONObject> steps = list(map, "steps");
		int i = steps.indexOf(step);
		return i < 0 || i + 1 >= steps.size() ? null : steps.get(i + 1);
	}

	/**
	 * A work item of the work class at its launch step, not in the region's work items: the fields
	 * hold their initial values, the subject is the work class name, the originator the session's
	 * user.
	 */
	static synchronized JSONObject launchItem(JSONObject workClass, String wobNum, VWSession session)
	{
		JSONObject fields = new JSONObject();
		for (JSONObject f : list(workClass, "fields"))
		{
			Object value = get(f, "value");
			if (value instanceof JSONArray)
			{
				JSONArray copy = new JSONArray();
				copy.addAll((JSONArray) value);
				value = copy;
			}
			fields.put((Object) str(f, "name"), value);
		}
		JSONObject item = new JSONObject();
		item.put((Object) "wobNum", wobNum);
		item.put((Object) "workflowNumber", null);
		item.put((Object) "workClass", str(workClass, "name"));
		item.put((Object) "roster", str(workClass, "roster"));
		item.put((Object) "map", str(launchMap(workClass), "name"));
		enterStep(item, launchStep(workClass));
		item.put((Object) "subject", str(workClass, "name"));
		item.put((Object) "comment", "");
		item.put((Object) "originator", str(session.m_user, "name"));
		for (String key : new String[] { "launchDate", "createTime", "deadline", "reminder", "lockedBy", "selectedResponse", "source" })
			item.put((Object) key, null);
		item.put((Object) "utag", 0);
		item.put((Object) "canReassign", true);
		item.put((Object) "fields", fields);
		item.put((Object) "milestones", new JSONObject());
		return item;
	}

	/**
	 * Sets a launch value of a work item not yet launched: ~F_WobNum its number, F_Subject its
	 * subject, F_Responses (flags over the launch step's responses) is taken but not kept, since no
	 * map here routes by response; other names are data fields of the work class.
	 */
	static void setLaunchValue(JSONObject item, String name, Object value)
	{
		switch (name)
		{
			case "~F_WobNum": item.put((Object) "wobNum", value == null ? null : value.toString()); return;
			case "F_Subject": item.put((Object) "subject", value); return;
			case "F_Responses": return;
			default:
				JSONObject field = find(list(workClass(str(item, "workClass")), "fields"), "name", name);
				if (field == null)
					throw new VWException("vw.api.FOGetFieldValueFieldNotFound", "The field {0} does not exist.", name);
				Object stored = VWStepElement.toStored(value);
				// an empty participant group comes as one participant without a name
				if (num(field, "type") == 64 && stored instanceof JSONArray)
					((JSONArray) stored).removeIf(p -> p == null || p.toString().trim().isEmpty());
				((JSONObject) get(item, "fields")).put((Object) str(field, "name"), stored);
		}
	}

	/** Puts a work item at a step of its map: the step's id, name, queue and, at an Inbox step, its participant. */
	static void enterStep(JSONObject item, JSONObject step)
	{
		item.put((Object) "stepId", num(step, "id"));
		item.put((Object) "stepName", str(step, "name"));
		item.put((Object) "queue", str(step, "queue"));
		String participant = str(step, "participant");
		boolean inbox = num(queue(str(step, "queue")), "type") == 2;
		item.put((Object) "participant", inbox ? (participant != null ? participant : str(item, "originator")) : null);
	}

	/** Records the step's milestones as reached at the time; one reached again keeps all its times, in a list. */
	static void reachMilestones(JSONObject item, JSONObject step, String time)
	{
		JSONObject reached = (JSONObject) get(item, "milestones");
		for (JSONObject m : list(step, "milestones"))
		{
			String id = str(m, "id");
			Object before = get(reached, id);
			if (before == null)
				reached.put((Object) id, time);
			else
			{
				JSONArray times = new JSONArray();
				if (before instanceof List)
					times.addAll((List<?>) before);
				else
					times.add(before);
				times.add(time);
				reached.put((Object) id, times);
			}
		}
	}

	/** The times a work item reached a milestone, earliest first; empty if never. */
	static List<String> reachedTimes(JSONObject item, int milestoneId)
	{
		Object value = get((Map<?, ?>) get(item, "milestones"), Integer.toString(milestoneId));
		List<String> times = new ArrayList<String>();
		if (value instanceof List)
			for (Object t : (List<?>) value)
				times.add(t.toString());
		else if (value != null)
			times.add(value.toString());
		return times;
	}

	/**
	 * Launches a work item made by launchItem: it gets a workflow number and its launch time, the
	 * launch step's milestones are reached, and it enters the region's work items at the step after
	 * the launch step (completed at once if there is none). Its work object number, if it has one,
	 * must be well formed (tuple -717094906) and not in use (tuple -717094909); else it gets the next
	 * free one.
	 */
	static synchronized JSONObject launch(JSONObject item)
	{
		String wobNum = str(item, "wobNum");
		if (wobNum == null)
			wobNum = nextNumber("wobNum", s_reservedWobNums);
		else if (!isWobNum(wobNum))
			throw new VWServerException(-717094906, "vw.api.InvalidWobNum", "{0} is not a valid work object number.", wobNum);
		else if (workItem(wobNum) != null)
			throw new VWServerException(-717094909, "vw.api.WobExists", "The work object {0} exists already.", wobNum);
		s_reservedWobNums.remove(wobNum.toUpperCase());
		String now = now();
		item.put((Object) "wobNum", wobNum.toUpperCase());
		item.put((Object) "workflowNumber", nextNumber("workflowNumber", new HashSet<String>()));
		item.put((Object) "launchDate", now);
		item.put((Object) "createTime", now);
		item.put((Object) "utag", 1);
		JSONObject launchStep = step(item);
		reachMilestones(item, launchStep, now);
		JSONObject first = nextStep(find(list(workClass(str(item, "workClass")), "maps"), "name", str(item, "map")), launchStep);
		if (first != null)
			enterStep(item, first);
		else
			item.put((Object) "queue", null);
		list(data(), "workItems").add(item);
		return item;
	}

	/** The work items of a workflow (by workflow number) in a roster. */
	static synchronized List<JSONObject> workflowItems(String roster, String workflowNumber)
	{
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (JSONObject item : list(data(), "workItems"))
			if (roster != null && roster.equalsIgnoreCase(str(item, "roster")) && workflowNumber != null && workflowNumber.equalsIgnoreCase(str(item, "workflowNumber")))
				items.add(item);
		return items;
	}

	/** Compares two values: nulls first, numbers by value, dates by time, the rest as text ignoring case. */
	static int compare(Object a, Object b)
	{
		if (a == null || b == null)
			return a == null ? (b == null ? 0 : -1) : 1;
		if (a instanceof Number && b instanceof Number)
			return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
		if (a instanceof Date && b instanceof Date)
			return ((Date) a).compareTo((Date) b);
		return a.toString().compareToIgnoreCase(b.toString());
	}
}
