// Stand-in for the engine client API exception filenet.vw.api.VWException: a localizable, unchecked
// exception with a message key, a formatted default text and a cause chain.
package filenet.vw.api;

import java.text.MessageFormat;

public class VWException extends RuntimeException
{
	private static final long serialVersionUID = 1L;
	private final String m_key;
	private boolean m_bIncludeRootCause = true;
	protected boolean m_bWrappedException = false;

	public VWException(String key, String defaultMessage, Object... args)
	{
		super(defaultMessage == null ? key : (args == null || args.length == 0 ? defaultMessage : MessageFormat.format(defaultMessage.replace("'", "''"), args)));
		m_key = key;
	}

	public VWException(Throwable cause)
	{
		super(cause == null ? null : cause.getLocalizedMessage(), cause);
		m_key = cause instanceof VWException ? ((VWException) cause).getKey() : null;
		m_bWrappedException = cause != null;
	}

	public void setCause(Throwable cause)
	{
		initCause(cause);
	}

	public static Throwable getRealCause(Throwable t)
	{
		while (t instanceof VWException && ((VWException) t).m_bWrappedException && t.getCause() != null)
			t = t.getCause();
		return t;
	}

	public Throwable getRootCause()
	{
		Throwable t = this;
		while (t.getCause() != null && t.getCause() != t)
			t = t.getCause();
		return t;
	}

	public String getKey()
	{
		return m_key;
	}

	public void setIncludeRootCause(boolean include)
	{
		m_bIncludeRootCause = include;
	}

	public static String tupleToSWGFormatMessageCode(int tuple)
	{
		if (tuple == 0)
			return "";
		return String.format("PE%02d%02d%04dE", (tuple >>> 24) & 0xff, (tuple >>> 16) & 0xff, tuple & 0xffff);
	}

	@Override
	public String toString()
	{
		String s = super.toString();
		Throwable root = getRootCause();
		if (m_bIncludeRootCause && root != this)
			s += " [" + root + "]";
		return s;
	}
}
