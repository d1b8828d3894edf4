// Stand-in for the engine's filenet.vw.base.XMLHelper, over the JDK's DOM parser.
package filenet.vw.base;

import java.io.IOException;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Escapes the five XML special characters, and parses through a namespace-aware JDK DOM builder,
 * wrapping configuration errors in SAXException.
 */
public class XMLHelper
{
	public static String toXMLString(String text)
	{
		if (text == null)
			return null;
		StringBuilder buf = new StringBuilder(text.length());
		for (char c : text.toCharArray())
		{
			switch (c)
			{
				case '<': buf.append("&lt;"); break;
				case '>': buf.append("&gt;"); break;
				case '&': buf.append("&amp;"); break;
				case '"': buf.append("&quot;"); break;
				case '\'': buf.append("&apos;"); break;
				default: buf.append(c);
			}
		}
		return buf.toString();
	}

	public static Document parseDocumentViaDOM(InputSource source, Object entityResolver, Object errorHandler, boolean validate) throws SAXException, IOException
	{
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.setValidating(validate);
			return factory.newDocumentBuilder().parse(source);
		}
		catch (ParserConfigurationException e)
		{
			throw new SAXException(e);
		}
	}
}
