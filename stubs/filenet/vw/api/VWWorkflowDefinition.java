// Stand-in for the engine client API class filenet.vw.api.VWWorkflowDefinition: only the members that project files call.
// The workflow definition of a work class of the region: fields, maps of steps, milestones.
package filenet.vw.api;

import java.util.List;
import java.util.Map;

import filenet.vw.base.XMLHelper;

import org.apache.commons.json.JSONObject;

public class VWWorkflowDefinition
{
	private final JSONObject m_workClass;

	VWWorkflowDefinition(JSONObject workClass)
	{
		m_workClass = workClass;
	}

	/**
	 * Writes the definition as XML: a WorkflowDefinition element with the work class's properties as
	 * attributes, then Fields (Field elements whose text is the initial value, JSON for arrays) and
	 * Maps, each Map with Step elements (Responses, Parameters, Milestones) and CompoundStep
	 * elements; custom attributes as Attribute elements.
	 */
	public void toXML(StringBuffer buf)
	{
		buf.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		buf.append("<WorkflowDefinition");
		attributes(buf, m_workClass, "name", "description", "baseWorkClass", "roster", "eventLog", "id", "revision", "workSpaceId", "wsdlVersion", "regionTimeStamp", "launchStepProcessor");
		buf.append(">\n  <Fields>\n");
		for (JSONObject field : Region.list(m_workClass, "fields"))
		{
			buf.append("    <Field");
			attributes(buf, field, "name", "description", "type", "isArray", "mergeType");
			Object value = Region.get(field, "value");
			buf.append(">").append(value == null ? "" : XMLHelper.toXMLString(value.toString())).append("</Field>\n");
		}
		buf.append("  </Fields>\n  <Maps>\n");
		for (JSONObject map : Region.list(m_workClass, "maps"))
		{
			buf.append("    <Map");
			attributes(buf, map, "name", "id", "description");
			buf.append(">\n");
			for (JSONObject step : Region.list(map, "steps"))
			{
				buf.append("      <Step");
				attributes(buf, step, "id", "name", "description", "queue", "participant", "requestedInterface", "stepProcessor");
				buf.append(">\n        <Responses>");
				Object responses = Region.get(step, "responses");
				for (Object response : responses instanceof List ? (List<?>) responses : List.of())
					buf.append("<Response>").append(XMLHelper.toXMLString(response.toString())).append("</Response>");
				buf.append("</Responses>\n        <Parameters>\n");
				for (JSONObject p : Region.list(step, "parameters"))
				{
					buf.append("          <Parameter");
					attributes(buf, p, "name", "mode", "value");
					buf.append("/>\n");
				}
				buf.append("        </Parameters>\n        <Milestones>\n");
				for (JSONObject m : Region.list(step, "milestones"))
				{
					buf.append("          <Milestone");
					attributes(buf, m, "id", "name", "level", "message");
					buf.append("/>\n");
				}
				buf.append("        </Milestones>\n");
				customAttributes(buf, step, "        ");
				buf.append("      </Step>\n");
			}
			for (JSONObject node : Region.list(map, "compoundSteps"))
			{
				buf.append("      <CompoundStep");
				attributes(buf, node, "id", "name", "description");
				buf.append(">\n");
				customAttributes(buf, node, "        ");
				buf.append("      </CompoundStep>\n");
			}
			buf.append("    </Map>\n");
		}
		buf.append("  </Maps>\n</WorkflowDefinition>\n");
	}

	/** The entry's values of the keys, as XML attributes; absent ones are left out. */
	private static void attributes(StringBuffer buf, Map<?, ?> entry, String... keys)
	{
		for (String key : keys)
		{
			Object value = Region.get(entry, key);
			if (value != null)
				buf.append(' ').append(key).append("=\"").append(XMLHelper.toXMLString(value.toString())).append('"');
		}
	}

	private static void customAttributes(StringBuffer buf, Map<?, ?> entry, String indent)
	{
		for (JSONObject a : Region.list(entry, "attributes"))
		{
			buf.append(indent).append("<Attribute");
			attributes(buf, a, "name", "type", "isArray");
			Object value = Region.get(a, "value");
			buf.append(">").append(value == null ? "" : XMLHelper.toXMLString(value.toString())).append("</Attribute>\n");
		}
	}

	public VWWorkflowRuntimeId getRuntimeId()
	{
		return new VWWorkflowRuntimeId(m_workClass);
	}

	public String getName()
	{
		return Region.str(m_workClass, "name");
	}

	public String getDescription()
	{
		return Region.str(m_workClass, "description");
	}

	public String getBaseWorkClassName()
	{
		return Region.str(m_workClass, "baseWorkClass");
	}

	public String getRosterName()
	{
		return Region.str(m_workClass, "roster");
	}

	public String getEventLogName()
	{
		return Region.str(m_workClass, "eventLog");
	}

	public VWFieldDefinition[] getFields()
	{
		List<JSONObject> fields = Region.list(m_workClass, "fields");
		VWFieldDefinition[] result = new VWFieldDefinition[fields.size()];
		for (int i = 0; i < result.length; i++)
			result[i] = new VWFieldDefinition(fields.get(i));
		return result;
	}

	public VWMapDefinition[] getMaps()
	{
		List<JSONObject> maps = Region.list(m_workClass, "maps");
		VWMapDefinition[] result = new VWMapDefinition[maps.size()];
		for (int i = 0; i < result.length; i++)
			result[i] = new VWMapDefinition(m_workClass, maps.get(i));
		return result;
	}
}
