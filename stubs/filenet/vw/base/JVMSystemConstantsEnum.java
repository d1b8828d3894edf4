// Stand-in for the engine's filenet.vw.base.JVMSystemConstantsEnum: reads system properties.
package filenet.vw.base;

import java.security.AccessController;
import java.security.PrivilegedAction;

/**
 * Reads a system property inside doPrivileged; an absent property gives the default.
 */
public enum JVMSystemConstantsEnum
{
	;

	public static boolean GetBooleanPrivilegedSystemPropertyWithDefault(final String propertyName, final boolean defaultValue)
	{
		String value = AccessController.doPrivileged(new PrivilegedAction<String>() {
			public String run()
			{
				return System.getProperty(propertyName);
			}
		});
		return value == null ? defaultValue : Boolean.parseBoolean(value);
	}
}
