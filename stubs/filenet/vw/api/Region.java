// Stand-in engine server state: the one isolated region that the stand-in engine serves, loaded once
// from the data file region.json (stubs/, on the class path). The stand-in API computes every answer
// from this state and the call's input, and makes its changes (launch, lock, save, dispatch, member
// edits) to it in memory; nothing is written back to the file.
package filenet.vw.api;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.json.JSONArray;
import org.apache.commons.json.JSONObject;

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
}
