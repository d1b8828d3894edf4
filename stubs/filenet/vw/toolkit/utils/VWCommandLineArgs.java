// Stand-in for the engine toolkit's filenet.vw.toolkit.utils.VWCommandLineArgs: "/name value" or
// "-name value" command-line options.
package filenet.vw.toolkit.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Options are case-insensitive; the first occurrence wins and takes the next argument as its
 * value, or null when it is last.
 */
public class VWCommandLineArgs
{
	private final Map<String, String> m_options = new HashMap<String, String>();

	public VWCommandLineArgs(String[] args)
	{
		for (int i = 0; args != null && i < args.length; i++)
		{
			String a = args[i];
			if (a.length() > 1 && (a.charAt(0) == '/' || a.charAt(0) == '-'))
			{
				String name = a.substring(1).toLowerCase();
				if (!m_options.containsKey(name))
					m_options.put(name, i + 1 < args.length ? args[i + 1] : null);
			}
		}
	}

	public boolean isPresent(String option)
	{
		return m_options.containsKey(option.toLowerCase());
	}

	public String getParameter(String option)
	{
		return m_options.get(option.toLowerCase());
	}
}
