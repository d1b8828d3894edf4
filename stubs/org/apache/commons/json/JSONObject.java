// Stand-in for the JSON library's org.apache.commons.json.JSONObject: a map that keeps insertion
// order; parsing and writing JSON text are handed on to Apache Wink JSON4J.
package org.apache.commons.json;

import java.io.OutputStream;
import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class JSONObject extends java.util.LinkedHashMap implements JSONArtifact
{
	private static final long serialVersionUID = 1L;

	public JSONObject()
	{
	}

	public JSONObject(String json) throws JSONException
	{
		try
		{
			putAll((Map) fromWink(new org.apache.wink.json4j.OrderedJSONObject(json)));
		}
		catch (org.apache.wink.json4j.JSONException e)
		{
			throw new JSONException(e);
		}
	}

	public JSONObject put(String key, Object value) throws JSONException
	{
		super.put(key, value);
		return this;
	}

	public Object get(String key) throws JSONException
	{
		return super.get(key);
	}

	public String write() throws JSONException
	{
		return write(this);
	}

	public OutputStream write(OutputStream os) throws JSONException
	{
		return write(this, os);
	}

	/** The JSON text of an object or array, written by Wink. */
	static String write(JSONArtifact artifact) throws JSONException
	{
		try
		{
			return ((org.apache.wink.json4j.JSONArtifact) toWink(artifact)).write();
		}
		catch (org.apache.wink.json4j.JSONException e)
		{
			throw new JSONException(e);
		}
	}

	/** Writes the JSON text of an object or array to the stream, by Wink. */
	static OutputStream write(JSONArtifact artifact, OutputStream os) throws JSONException
	{
		try
		{
			return ((org.apache.wink.json4j.JSONArtifact) toWink(artifact)).write(os);
		}
		catch (org.apache.wink.json4j.JSONException e)
		{
			throw new JSONException(e);
		}
	}

	public String toString()
	{
		try
		{
			return write();
		}
		catch (JSONException e)
		{
			return super.toString();
		}
	}

	/** Copies a value into Wink's types: maps, collections and arrays nested, other objects as text. */
	static Object toWink(Object value) throws org.apache.wink.json4j.JSONException
	{
		if (value == null || value instanceof String || value instanceof Number || value instanceof Boolean)
			return value;
		if (value instanceof Map)
		{
			org.apache.wink.json4j.OrderedJSONObject o = new org.apache.wink.json4j.OrderedJSONObject();
			for (Object e : ((Map) value).entrySet())
				o.put(String.valueOf(((Map.Entry) e).getKey()), toWink(((Map.Entry) e).getValue()));
			return o;
		}
		org.apache.wink.json4j.JSONArray a = new org.apache.wink.json4j.JSONArray();
		if (value instanceof Collection)
		{
			for (Object o : (Collection) value)
				a.add(toWink(o));
			return a;
		}
		if (value.getClass().isArray())
		{
			for (int i = 0; i < Array.getLength(value); i++)
				a.add(toWink(Array.get(value, i)));
			return a;
		}
		return value.toString();
	}

	/** Copies a parsed Wink value into this library's types. */
	static Object fromWink(Object value)
	{
		if (value instanceof org.apache.wink.json4j.JSONObject)
		{
			org.apache.wink.json4j.JSONObject w = (org.apache.wink.json4j.JSONObject) value;
			JSONObject o = new JSONObject();
			Iterator keys = w instanceof org.apache.wink.json4j.OrderedJSONObject ? ((org.apache.wink.json4j.OrderedJSONObject) w).getOrder() : w.keySet().iterator();
			while (keys.hasNext())
			{
				Object k = keys.next();
				o.putValue(k, fromWink(w.get(k)));
			}
			return o;
		}
		if (value instanceof org.apache.wink.json4j.JSONArray)
		{
			JSONArray a = new JSONArray();
			for (Object o : (Collection) value)
				a.add(fromWink(o));
			return a;
		}
		return value;
	}

	private void putValue(Object key, Object value)
	{
		super.put(key, value);
	}
}
