// Stand-in for the engine client API class filenet.vw.api.VWAttachment: only the members that project files call.
package filenet.vw.api;

public class VWAttachment
{
	public VWAttachment()
	{
	}
	public int getType()
	{
		throw new UnsupportedOperationException();
	}
	public String getAttachmentName()
	{
		throw new UnsupportedOperationException();
	}
	public String getAttachmentDescription()
	{
		throw new UnsupportedOperationException();
	}
	public String getLibraryName()
	{
		throw new UnsupportedOperationException();
	}
	public int getLibraryType()
	{
		throw new UnsupportedOperationException();
	}
	public String getId()
	{
		throw new UnsupportedOperationException();
	}
	public String getVersion()
	{
		throw new UnsupportedOperationException();
	}
	public void setType(int type)
	{
		throw new UnsupportedOperationException();
	}
	public void setAttachmentName(String name)
	{
		throw new UnsupportedOperationException();
	}
	public void setAttachmentDescription(String description)
	{
		throw new UnsupportedOperationException();
	}
	public void setLibraryName(String libraryName)
	{
		throw new UnsupportedOperationException();
	}
	public void setLibraryType(int libraryType)
	{
		throw new UnsupportedOperationException();
	}
	public void setId(String id)
	{
		throw new UnsupportedOperationException();
	}
	public void setVersion(String version)
	{
		throw new UnsupportedOperationException();
	}
}
