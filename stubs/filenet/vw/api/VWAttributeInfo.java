// Stand-in for the engine client API class filenet.vw.api.VWAttributeInfo: the custom attributes of
// a region object, from its "attributes" list of {name, type, isArray, value} in the data file.
package filenet.vw.api;

import java.text.ParseException;
import java.util.List;

import filenet.vw.base.DateHelper;

import org.apache.commons.json.JSONArray;
import org.apache.commons.json.JSONObject;

public class VWAttributeInfo
{
	private final List<JSONObject> m_attributes;

	VWAttributeInfo(List<JSONObject> attributes)
	{
		m_attributes = attributes;
	}

	private JSONObject attribute(String name)
	{
		for (JSONObject a : m_attributes)
			if (name.equals(Region.str(a, "name")))
				return a;
		return null;
	}

	public String[] getAttributeNames()
	{
		String[] names = new String[m_attributes.size()];
		for (int i = 0; i < names.length; i++)
			names[i] = Region.str(m_attributes.get(i), "name");
		return names;
	}

	public int getFieldType(String name)
	{
		return Region.num(attribute(name), "type");
	}

	public boolean isFieldArray(String name)
	{
		return Boolean.TRUE.equals(Region.get(attribute(name), "isArray"));
	}

	public Object getFieldValue(String name)
	{
		JSONObject a = attribute(name);
		Object value = Region.get(a, "value");
		if (value instanceof JSONArray)
			return ((JSONArray) value).toArray();
		if (value instanceof String && getFieldType(name) == 16)
		{
			try
			{
				return DateHelper.convertUTCStringToDate((String) value);
			}
			catch (ParseException e)
			{
				throw new VWException("vw.api.InvalidDate", "The attribute {0} holds no valid time: {1}", name, value);
			}
		}
		return value;
	}
}
