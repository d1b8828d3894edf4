// Stand-in engine server state: the one isolated region that the stand-in engine serves, loaded once
// from the data file region.json (stubs/, on the class path). The stand-in API computes every answer
// from this state and the call's input, and makes its changes (launch, lock, save, dispatch, member
// edits) to it in memory; nothing is written back to the file.
package filenet.vw.api;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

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
 * description, type, isArray, mergeType, value}; maps {name, id, description, steps}; steps {id,
 * name, description, queue (null for the launch step), participant (for Inbox steps),
 * requestedInterface, stepProcessor, responses, attributes, parameters{name, mode}, milestones{id,
 * name, level, message}}. Field types: 1 integer, 2 string, 4 boolean, 8 float, 16 time, 32
 * attachment, 64 participant, 512 GUID. Parameter modes: 1 in, 2 out, 3 in/out.</li>
 * <li>queues: {name, type (1 work queue, 2 user queue), isConnectorQueue, fields[names], indexes{name,
 * fields}, workBaskets}; work baskets {id, revision, name, authoredName, description,
 * showWorkForAllUsers, attributes, columns{name, authoredName, prompt, type, sortable, attributes},
 * filters{name, authoredName, description, prompt, type, operator, searchField, attributes}}. Filter
 * operators: 1 =, 2 &lt;&gt;, 3 &lt;, 4 &lt;=, 5 &gt;=, 6 starts with, 7 &gt;.</li>
 * <li>workItems: {wobNum, workflowNumber, workClass, roster, map, stepId, stepName, queue,
 * participant, subject, comment, originator, launchDate, createTime, deadline, reminder, lockedBy,
 * utag, selectedResponse, canReassign, source, fields{name: value}, milestones{id: reached time}};
 * times are UTC strings. A completed work item has no queue. source: where a reassigned work item
 * came from, {queue, participant, canReassign}; null otherwise.</li>
 * <li>appSpaces: {name, authoredName, description, id, attributes, roles}; roles {id, revision, name,
 * authoredName, description, homePage, attributes, members[user or group names],
 * workBaskets{queue, workBasket (authored name)}}.</li>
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
}
