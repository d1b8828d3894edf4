// Stand-in for the engine client API exception filenet.vw.api.VWServerException: an error the
// stand-in engine server reports, with its error tuple.
package filenet.vw.api;

public class VWServerException extends VWException
{
	private static final long serialVersionUID = 1L;
	private final int m_tuple;

	VWServerException(int tuple, String key, String defaultMessage, Object... args)
	{
		super(key, defaultMessage, args);
		m_tuple = tuple;
	}

	public Integer getTuple()
	{
		return m_tuple;
	}
}
