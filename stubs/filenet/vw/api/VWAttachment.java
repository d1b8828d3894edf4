// Stand-in for the engine client API class filenet.vw.api.VWAttachment: a reference to a document,
// held in the region as {type, title, desc, libraryName, libraryType, vsId, version}.
package filenet.vw.api;

import org.apache.commons.json.JSONObject;

public class VWAttachment
{
	private int m_type;
	private String m_name;
	private String m_description;
	private String m_libraryName;
	private int m_libraryType;
	private String m_id;
	private String m_version;

	public VWAttachment()
	{
	}

	static VWAttachment fromJSON(JSONObject stored)
	{
		VWAttachment a = new VWAttachment();
		a.m_type = Region.num(stored, "type");
		a.m_name = Region.str(stored, "title");
		a.m_description = Region.str(stored, "desc");
		a.m_libraryName = Region.str(stored, "libraryName");
		a.m_libraryType = Region.num(stored, "libraryType");
		a.m_id = Region.str(stored, "vsId");
		a.m_version = Region.str(stored, "version");
		return a;
	}

	JSONObject toJSON()
	{
		JSONObject o = new JSONObject();
		o.put((Object) "type", m_type);
		o.put((Object) "title", m_name);
		o.put((Object) "desc", m_description);
		o.put((Object) "libraryName", m_libraryName);
		o.put((Object) "libraryType", m_libraryType);
		o.put((Object) "vsId", m_id);
		o.put((Object) "version", m_version);
		return o;
	}

	public int getType()
	{
		return m_type;
	}

	public String getAttachmentName()
	{
		return m_name;
	}

	public String getAttachmentDescription()
	{
		return m_description;
	}

	public String getLibraryName()
	{
		return m_libraryName;
	}

	public int getLibraryType()
	{
		return m_libraryType;
	}

	public String getId()
	{
		return m_id;
	}

	public String getVersion()
	{
		return m_version;
	}

	public void setType(int type)
	{
		m_type = type;
	}

	public void setAttachmentName(String name)
	{
		m_name = name;
	}

	public void setAttachmentDescription(String description)
	{
		m_description = description;
	}

	public void setLibraryName(String libraryName)
	{
		m_libraryName = libraryName;
	}

	public void setLibraryType(int libraryType)
	{
		m_libraryType = libraryType;
	}

	public void setId(String id)
	{
		m_id = id;
	}

	public void setVersion(String version)
	{
		m_version = version;
	}
}
