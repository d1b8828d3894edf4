// Stand-in for the engine's filenet.vw.base.util.Base64, over java.util.Base64.
package filenet.vw.base.util;

public class Base64
{
	public static byte[] decode(String text)
	{
		return java.util.Base64.getDecoder().decode(text.trim());
	}

	public static String encode(byte[] data)
	{
		return java.util.Base64.getEncoder().encodeToString(data);
	}
}
