// Stand-in for the engine's filenet.vw.base.StringUtils: the UTF-8 charset constant.
package filenet.vw.base;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class StringUtils
{
	public static final Charset CHARSET_UTF8 = StandardCharsets.UTF_8;
}
