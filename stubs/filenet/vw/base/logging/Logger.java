// Stand-in for the engine's logger filenet.vw.base.logging.Logger, over java.util.logging.
package filenet.vw.base.logging;

import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

/**
 * getLogger wraps the java.util.logging logger of that name, whose configuration sets levels and
 * handlers. finest maps to FINEST, info to INFO, warning and warn to WARNING, error and severe to
 * SEVERE; traceSystem lists processors, memory and sorted system properties.
 */
public class Logger
{
	private final java.util.logging.Logger m_logger;

	private Logger(String name)
	{
		m_logger = java.util.logging.Logger.getLogger(name);
	}

	public static Logger getLogger(String name)
	{
		return new Logger(name);
	}

	public static String asString(Object value)
	{
		if (value instanceof Object[])
			return Arrays.deepToString((Object[]) value);
		return String.valueOf(value);
	}

	public static String traceSystem()
	{
		StringBuilder buf = new StringBuilder();
		Runtime rt = Runtime.getRuntime();
		buf.append("Processors: ").append(rt.availableProcessors()).append("\n");
		buf.append("Memory: free=").append(rt.freeMemory()).append(" total=").append(rt.totalMemory()).append(" max=").append(rt.maxMemory()).append("\n");
		for (Map.Entry<Object, Object> e : new TreeMap<Object, Object>(System.getProperties()).entrySet())
			buf.append(e.getKey()).append("=").append(e.getValue()).append("\n");
		return buf.toString();
	}

	public boolean isFinest()
	{
		return m_logger.isLoggable(java.util.logging.Level.FINEST);
	}

	public boolean isEnabledFor(Level level)
	{
		return m_logger.isLoggable(level.m_level);
	}

	public void entering(String className, String method)
	{
		m_logger.entering(className, method);
	}

	public void exiting(String className, String method)
	{
		m_logger.exiting(className, method);
	}

	public void throwing(String className, String method, Throwable t)
	{
		m_logger.throwing(className, method, t);
	}

	public void finest(String className, String method, String message)
	{
		m_logger.logp(java.util.logging.Level.FINEST, className, method, message);
	}

	public void info(String message)
	{
		m_logger.info(message);
	}

	public void info(String className, String method, String message)
	{
		m_logger.logp(java.util.logging.Level.INFO, className, method, message);
	}

	public void warning(String className, String method, String message)
	{
		m_logger.logp(java.util.logging.Level.WARNING, className, method, message);
	}

	public void warn(String className, String method, Throwable t)
	{
		m_logger.logp(java.util.logging.Level.WARNING, className, method, String.valueOf(t), t);
	}

	public void error(String className, String method, Throwable t)
	{
		m_logger.logp(java.util.logging.Level.SEVERE, className, method, String.valueOf(t), t);
	}

	public void severe(String message)
	{
		m_logger.severe(message);
	}

	public void severe(String className, String method, String message)
	{
		m_logger.logp(java.util.logging.Level.SEVERE, className, method, message);
	}
}
