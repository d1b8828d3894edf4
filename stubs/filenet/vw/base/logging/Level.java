// Stand-in for the engine's logging level filenet.vw.base.logging.Level.
package filenet.vw.base.logging;

public class Level
{
	public static final Level INFO = new Level(java.util.logging.Level.INFO);

	final java.util.logging.Level m_level;

	private Level(java.util.logging.Level level)
	{
		m_level = level;
	}
}
