/*
 * Serves an HTML page, only to members of the SysAdminG group, that loads a Java class named in
 * the "classname" query parameter and reports where its code came from and which class loader
 * loaded it. onGet checks the group and then calls processClassLoaderRequest. That method reads
 * and trims the parameter, resolves the class's ProtectionDomain and CodeSource, and asks
 * getClassLoaderInfo for the loader text. It writes the whole page into a StringBuffer, which
 * onGet returns as text/html. The page's form submits back to the same URI, so each lookup is a
 * fresh GET, and DELETE, POST and PUT each throw NotAllowedException.
 */
package filenet.pe.rest.handlers;

import filenet.pe.rest.AuditTrail;
import filenet.pe.rest.IPEResourceHandler;
import filenet.pe.rest.IPEResourceResponse;
import filenet.pe.rest.NotAllowedException;
import filenet.pe.rest.PEResourceRequest;
import filenet.pe.rest.RESTConstants;
import filenet.pe.rest.TextPEResourceResponse;
import filenet.vw.api.VWSession;
import filenet.vw.base.logging.Logger;

import java.io.IOException;
import java.security.AccessController;
import java.security.CodeSource;
import java.security.PrivilegedAction;
import java.security.ProtectionDomain;

import javax.servlet.ServletException;

public class TraceClassloader
	implements
	IPEResourceHandler
{
	protected final static Logger logger = Logger.getLogger(RESTConstants.LOGGER_REST_HANDLER);

	protected final static String m_className = "TraceClassloader";
	
	/**
	 * This is the query parameter that holds the class to look up. It is also the name of the
	 * form's text field, so a submitted form feeds the next request.
	 */
	private static final String CLASS_NAME = "classname";

	public TraceClassloader()
	{
		// empty
	}

	/**
	 * Loads the class by name inside a privileged block and returns its class loader's toString
	 * text. When the name is null, or when loading or reading the loader throws, it returns a
	 * fixed failure message instead. For a class whose getClassLoader is null, such as one from
	 * the bootstrap loader, calling toString throws a NullPointerException, and the catch turns
	 * that into the failure message.
	 */
	private static String getClassLoaderInfo(final String className)
	{
		final String fClassName = className;
		return (String) AccessController.doPrivileged(new PrivilegedAction() {
			public Object run()
			{
				String classLoaderInfo = null;
				if (fClassName != null)
				{
					try
					{
			            // Class.forName initializes the class, but its static initializers already
			            // ran during the caller's earlier forName on the same name, which had to
			            // succeed before this method is called.
			            Class c = Class.forName(fClassName);
			            ClassLoader loader = c.getClassLoader();
			            classLoaderInfo = loader.toString();
					}
					catch (Exception e)
					{
						// The exception is logged through logger.throwing and then replaced by the
						// failure text instead of being propagated.
						logger.throwing(m_className, "getClassLoaderInfo", e);
						classLoaderInfo = "Failed to get the class loader info!";
					}
				}
				else
				{
					classLoaderInfo = "Failed to get the class loader info!";
				}

				return classLoaderInfo;
			}
		});
	}

	// Escapes request-derived text before it is written into the HTML page.
	private static String escapeHtml(String text)
	{
		if (text == null)
			return null;
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
	}

	/**
	 * Builds the complete HTML page into response. The name lookup passes javax.wsdl.WSDLException
	 * as the default for an absent parameter. Any Throwable from loading, such as
	 * ClassNotFoundException, becomes the error text shown in the result table.
	 */
	protected void processClassLoaderRequest(PEResourceRequest resourceRequest, StringBuffer response)
		throws
		ServletException,
		IOException
	{
		String error = null;
		String classLocation = null;
		String className = resourceRequest.getRequestParamOne(CLASS_NAME, "javax.wsdl.WSDLException");
		String classLoaderInfo = null;
		// The name is trimmed in place, so the lookup, the form value and the result table all use
		// the trimmed name. A name made only of spaces counts as empty, which skips the lookup and
		// leaves classLocation and error null.
		if ((className != null) && ((className = className.trim()).length() != 0))
		{
			try
			{
				ProtectionDomain pd = Class.forName(className).getProtectionDomain();
				if (pd != null)
				{
					CodeSource cs = pd.getCodeSource();
					// A null CodeSource sets error but still fetches the loader info; because
					// error takes precedence below, only the error row is shown in that case.
					if (cs != null)
						classLocation = cs.toString();
					else
						error = "No CodeSource found!";

					classLoaderInfo = getClassLoaderInfo(className);
				}
				else
				{
					error = "No ProtectionDomain found!";
				}
			}
			catch (Throwable t)
			{
				// Catching Throwable also covers Errors such as NoClassDefFoundError or
				// ExceptionInInitializerError, so they become the error row instead of escaping
				// the handler.
				error = t.toString();
			}
		}

		response.append("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\">\n");
		response.append("<html>\n");
		response.append("<head>\n");
		response.append("<title>Servlet Container Class Finder</title>\n");
		response.append("</head>\n");
		response.append("<body bgcolor=\"#d1d7b3\">\n");
		response.append("<h2><font color=\"#0000a0\">Servlet Container Class Finder</font></h2>\n");
		response.append("<p><font color=\"#000000\">Enter the fully-qualified name of a Java class\n");
		response.append("(e.g. javax.xml.stream.XMLInputFactory) in the field below. The\n");
		response.append("servlet will attempt to load the class and, if successful, query the\n");
		response.append("classes' <em>java.security.CodeSource</em> for the location of the class\n");
		response.append("using the following methods: <pre>\n");
		response.append("Class.forName(className).getProtectionDomain().getCodeSource()\n");
		response.append("</pre> </font></p>\n");
		response.append("<form method=\"get\" action=\"" + resourceRequest.getRequestURI() + "?classloader=true" + "\">\n");
		response.append("<p>Class Name: <input type=\"text\" name=\"" + CLASS_NAME + "\"\n");
		response.append("\tvalue=\"" + (className != null ? escapeHtml(className) : "\n") + "\" size=\"40\" /> <input type=\"submit\"\n");
		response.append("\tvalue=\"Submit\" /></p>\n");
		response.append("</form>\n");
		// The result table appears only after a lookup set one of the two values. For example, an
		// unknown name sets error to the ClassNotFoundException text, while a blank name writes no
		// table and the page ends after the form.
		if ((classLocation != null) || (error != null))
		{
			response.append("<table border=\"1\" bgcolor=\"#8080c0\">\n");
			response.append("\t<caption align=\"top\"><font color=\"#000000\">Search Results</font></caption>\n");
			response.append("\t<tbody>\n");
			response.append("\t\t<tr>\n");
			response.append("\t\t\t<td align=\"right\"><font color=\"#000000\">Class Name:</font></td>\n");
			response.append("\t\t\t<td><font color=\"#000000\">" + escapeHtml(className) + "</font></td>\n");
			response.append("\t\t</tr>\n");
			response.append("\t\t<tr>\n");
			// When error is set, only the error row is written, even if a location was found
			// before a later step threw.
			if (error != null)
			{
				response.append("\t\t\t<td align=\"right\"><font color=\"#a00000\">Error:</font></td>\n");
				response.append("\t\t\t<td><font color=\"#a00000\">" + escapeHtml(error) + "</font></td>\n");
			}
			else
			{
				response.append("\t\t\t<td align=\"right\"><font color=\"#000000\">Class Location:</font></td>\n");
				response.append("\t\t\t<td><font color=\"#000000\">" + classLocation + "</font></td>\n");
				response.append("\t\t</tr>\n");
				response.append("\t\t<tr>\n");
				response.append("\t\t\t<td align=\"right\"><font color=\"#000000\">Class Loader:</font></td>\n");
				response.append("\t\t\t<td><font color=\"#000000\">" + classLoaderInfo + "</font></td>\n");
			}
			response.append("\t\t</tr>\n");
			response.append("\t</tbody>\n");
			response.append("</table>\n");
		}
		response.append("</body>\n");
		response.append("</html>\n");
	}
	
	@Override
	public IPEResourceResponse onDelete(PEResourceRequest resourceRequest, VWSession vwSession)
		throws Exception
	{
		throw new NotAllowedException();
	}

	@Override
	public IPEResourceResponse onGet(PEResourceRequest resourceRequest, VWSession vwSession)
		throws Exception
	{
		// AuditTrail.cancel runs before the group check, so it also applies to refused requests.
		AuditTrail.cancel();

		// Callers outside SysAdminG get NotAllowedException and no page.
		if (!vwSession.isMemberOfGroup("SysAdminG"))
			throw new NotAllowedException();

		StringBuffer rBuf = new StringBuffer();
		processClassLoaderRequest(resourceRequest, rBuf);
		return new TextPEResourceResponse(rBuf.toString(), "text/html");
	}

	@Override
	public IPEResourceResponse onPost(PEResourceRequest resourceRequest, VWSession vwSession)
		throws Exception
	{
		throw new NotAllowedException();
	}

	@Override
	public IPEResourceResponse onPut(PEResourceRequest resourceRequest, VWSession vwSession)
		throws Exception
	{
		throw new NotAllowedException();
	}
}
