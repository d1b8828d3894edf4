// Stand-in for the engine's filenet.vw.base.VWObjectNotFoundException: thrown by the stand-in
// engine when a named object does not exist.
package filenet.vw.base;

import filenet.vw.api.VWException;

public class VWObjectNotFoundException extends VWException
{
	private static final long serialVersionUID = 1L;

	public VWObjectNotFoundException(String key, String defaultMessage, Object... args)
	{
		super(key, defaultMessage, args);
	}
}
