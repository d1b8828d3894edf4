// Stand-in for the JSON library's org.apache.commons.json.JSONArray: a list; parsing and writing
// JSON text are handed on to Apache Wink JSON4J.
package org.apache.commons.json;

import java.io.OutputStream;
import java.util.Collection;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class JSONArray extends java.util.ArrayList implements JSONArtifact
{
	private static final long serialVersionUID = 1L;

	public JSONArray()
	{
	}

	public JSONArray(int initialCapacity)
	{
		super(initialCapacity);
	}

	public JSONArray(String json) throws JSONException
	{
		try
		{
			addAll((Collection) JSONObject.fromWink(new org.apache.wink.json4j.JSONArray(json)));
		}
		catch (org.apache.wink.json4j.JSONException e)
		{
			throw new JSONException(e);
		}
	}

	public String write() throws JSONException
	{
		return JSONObject.write(this);
	}

	public OutputStream write(OutputStream os) throws JSONException
	{
		return JSONObject.write(this, os);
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
}
