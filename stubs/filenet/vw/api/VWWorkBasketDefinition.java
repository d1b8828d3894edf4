// Stand-in for the engine client API class filenet.vw.api.VWWorkBasketDefinition: only the members that project files call.
// The definition of a work basket of a queue of the region: its columns and custom attributes.
package filenet.vw.api;

import java.util.List;

import org.apache.commons.json.JSONObject;

public class VWWorkBasketDefinition
{
	private final JSONObject m_basket;

	VWWorkBasketDefinition(JSONObject basket)
	{
		m_basket = basket;
	}

	public String getName()
	{
		return Region.str(m_basket, "name");
	}

	public String getDescription()
	{
		return Region.str(m_basket, "description");
	}

	/** The column that shows the field of this (authored) name, or null. */
	public VWWorkBasketColumnDefinition getWorkBasketColumnDefinition(String name)
	{
		JSONObject column = Region.find(Region.list(m_basket, "columns"), "authoredName", name);
		return column == null ? null : new VWWorkBasketColumnDefinition(column);
	}

	public VWWorkBasketColumnDefinition[] getWorkBasketColumnDefinitions()
	{
		List<JSONObject> columns = Region.list(m_basket, "columns");
		VWWorkBasketColumnDefinition[] defs = new VWWorkBasketColumnDefinition[columns.size()];
		for (int i = 0; i < defs.length; i++)
			defs[i] = new VWWorkBasketColumnDefinition(columns.get(i));
		return defs;
	}

	public VWAttributeInfo getAttributeInfo()
	{
		return new VWAttributeInfo(Region.list(m_basket, "attributes"));
	}
}
