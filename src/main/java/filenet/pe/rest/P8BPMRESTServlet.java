/*
 * Serves REST calls by turning each request into a handler class, getting a VWSession for the
 * caller, and passing the request to that handler's get, put, post or delete method. The handler's
 * status, headers and body are then written out, or a JSON error document if anything throws. init
 * must run first: it loads the configuration from P8BPMRESTConfig.xml or the defaults, and sets
 * m_CEURI, which getVWSession reads on every request. Sessions are cached in the HttpSession under
 * a key built from the cookies, connection point and tenant id. doMethod calls
 * VWSessionManager.unlock after each lookup, and answers paths ending in /admin/classloader with
 * an HTML class finder page for members of SysAdminG.
 */
package filenet.pe.rest;

import com.filenet.apiimpl.util.J2EEUtil;

import filenet.vw.api.VWClassFactory;
import filenet.vw.api.VWException;
import filenet.vw.api.VWServerException;
import filenet.vw.api.VWSession;
import filenet.vw.base.JVMSystemConstantsEnum;
import filenet.vw.base.VWObjectNotFoundException;
import filenet.vw.base.VWString;
import filenet.vw.base.XMLHelper;
import filenet.vw.base.logging.Logger;
import filenet.vw.server.VWBootstrapURL;
import filenet.ws.listener.utils.VWSessionManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.security.CodeSource;
import java.security.ProtectionDomain;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import javax.security.auth.Subject;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.json.JSONArray;
import org.apache.commons.json.JSONException;
import org.apache.commons.json.JSONObject;

public class P8BPMRESTServlet extends HttpServlet
{
	private static final long serialVersionUID = 256L;
	private static final String m_className = "P8BPMRESTServlet";
	protected static final Logger logger = Logger.getLogger(RESTConstants.LOGGER_REST_SERVLET);
	protected static final Logger responseLogger = Logger.getLogger(RESTConstants.LOGGER_REST_RESPONSE);
	/**
	 * Static, so one value is shared by every instance in the JVM; when true, getVWSession skips
	 * the lookup by JAAS subject and goes straight to Basic or plain logon.
	 */
	protected static boolean NOSESSION_OPT = false;
	/**
	 * Stays null until init parses or defaults it; getVWSession reads the connection point from it
	 * on every request that names none.
	 */
	private Configuration m_configuration = null;
	public void init() { 
		String m_method = "init";
		ServletConfig config = getServletConfig();
		ServletContext context = config.getServletContext();
		boolean isFinest = logger.isFinest();
		InputStream configStream = null;
		try {
			// Read from the system property filenet.perest.nosession with a privileged call,
			// falling back to false when the property is absent.
			NOSESSION_OPT = JVMSystemConstantsEnum.GetBooleanPrivilegedSystemPropertyWithDefault("filenet.perest.nosession", false);
			if (isFinest)
				logger.finest(m_className, m_method, "NOSESSION=" + NOSESSION_OPT);
			// When the web application has no such resource the built-in default configuration is
			// used, so init works without the file.
			configStream = context.getResourceAsStream("/WEB-INF/P8BPMRESTConfig.xml");
			if( configStream != null )
			{
				logger.finest(m_className, m_method, "got WEB-INF file.");
				m_configuration = Configuration.parse( configStream );
			}
		else
		{	
			m_configuration  = Configuration.getDefaultConfiguration();
			logger.finest(m_className, m_method, "read default.");
		}
		// Only a configuration that is not stand-alone reads WcmApiConfig.properties for the URI.
		if (!m_configuration.isStandAlone()) {
			getCEURI(context);
		}
		//Workaround for locating CE URI.
		if (m_CEURI == null && m_configuration!=null)
			m_CEURI = m_configuration.get(RESTConstants.PROP_CEURI); 
		}
		catch (Exception e) {
			logger.throwing(m_className, m_method, e);
			return;
		}
		finally {
			// Closing is best effort; a failure to close is ignored so it cannot hide an earlier
			// exception.
			if (configStream != null)
			{
				try
				{
					configStream.close();
				}
				catch (Exception e)
				{}
			}
			logger.exiting(m_className, m_method); 
		}
	}
	
	/**
	 * Set during init only; when it is still null each getVWSession call logs NOCEURI as severe
	 * and carries on with the null value.
	 */
	private String m_CEURI = null; 
	private void getCEURI(ServletContext context)
	{
		String m_method = "getCEURI";
		InputStream configStream = null;
		try {
			logger.entering(m_className, "getCEURI");
			configStream = context.getResourceAsStream("/WEB-INF/WcmApiConfig.properties");
			// Any exception here is logged and leaves m_CEURI null, which lets init fall back to
			// the configured property.
			m_CEURI  = filenet.vw.server.Configuration.GetCEURI(configStream, null);
		}
		catch (Exception e) {
			logger.throwing(m_className, m_method, e);
			return;
		}
		finally {
			if (configStream != null)
			{
				try
				{
					configStream.close();
				}
				catch (Exception e)
				{}
			}
			logger.exiting(m_className, "getCEURI");
		}

	}

	/**
	 * Built once when the class loads, from a message key with an English default text.
	 */
	private static String NOCEURI = new VWString("pe.rest.NoCEURI", "No CEURI is found. Please check WcmApiConfig.properties or P8BPMRESTConfig.xml").toString();

	private static final String CLASS_NAME = "classname";
	
	/**
	 * Builds the HttpSession attribute name: the prefix, then every cookie as
	 * ##Cookie:name_CK_=_CK_value in the order the container gives them, then ".cp" and
	 * ".tenantId" if present. For example, one cookie JSESSIONID=abc, cp P8 and no tenant give
	 * PREFIX##Cookie:JSESSIONID_CK_=_CK_abc.P8. A change in any cookie yields a new key, so a
	 * cached session is not found under it. A null cp is appended as the text "null".
	 */
	private String constructKey(HttpServletRequest request, String cp, String tenantId)
	{
		StringBuilder buf = new StringBuilder();
		buf.append(RESTConstants.HTTP_SESSION_ATTR_NAME_VWSESSION);
		// construct key for VWSession using all cookies
		final Cookie[] reqCookies = request.getCookies();
		final int nCookies = reqCookies == null ? 0 : reqCookies.length;
		for (int i = 0; i < nCookies; i++)
		{
			// assume same cookie won't be seen twice
			buf.append("##Cookie:").append(reqCookies[i].getName()).append("_CK_=_CK_").append(reqCookies[i].getValue());
		}
		buf.append(".").append(cp);
		if (tenantId != null) buf.append(".").append(tenantId);
		return buf.toString();
	}

	/**
	 * Returns the connection point that Utils.getFederationCP finds in the path info, or null when
	 * the request has no path info.
	 */
	private String getCPForFederation(HttpServletRequest request)
	{
		//e.g. .../P8BPMRESTServlet/CESource=csource_1/AloadBypass/P8/request/v1
		String cp = null;
		String pathinfo = request.getPathInfo();
		if (pathinfo != null)
			cp = Utils.getFederationCP(pathinfo);
		return cp;
	}

	/**
	 * Finds a session in this order: a logged-on one cached in the HttpSession; one from
	 * VWSessionManager for the thread's JAAS subject; one for the name and password in a Basic
	 * Authorization header; and last a logon with only the connection point. New sessions are
	 * stored in the HttpSession when there is one, and the request locale is set on whichever
	 * session is returned.
	 */
	private VWSession getVWSession(HttpServletRequest request, String requestId) throws UnsupportedEncodingException, VWException
	{
		final String m_method = "getVWSession:"+requestId;
		boolean isFinest = logger.isFinest();
		logger.entering(m_className, m_method);
		// Only logs; the lookup still goes on with the null URI.
		if (m_CEURI == null) logger.severe(NOCEURI);
		String thisCEURI = m_CEURI;
		//check to override CPE address via url parameters
		String cp = request.getParameter(RESTConstants.PARAM_CP);
		String tenantId = request.getParameter(RESTConstants.PARAM_TENANT_ID);
		
		//if we have a tenantId and we have aURI
		String ceURITenantId = VWBootstrapURL.getTenantIdFromAURI(m_CEURI);
		if (tenantId != null && ceURITenantId == null)
		{
			//have to construct the tenantId URI and use that
			thisCEURI = VWBootstrapURL.getURIWithTenant(m_CEURI, tenantId);
		}
		
		//tenant Id from URI is preferred over the one from parm or cookie
		if (ceURITenantId != null)
		{
			tenantId = ceURITenantId;
		}
		
		// Connection point precedence: request parameter, then the federation segment of the path,
		// then the configured default.
		if (cp == null)
		{
			cp = getCPForFederation(request);
			if (cp == null)
			{
				cp = m_configuration.get(RESTConstants.PROP_CONNECTION_POINT);
			}
		}
		VWSession ses = null;
		String key = null;
		boolean cacheIt = true;
		// A new HttpSession is created only when the request sent a Cookie header; without one,
		// only an existing session can be found, and often none is, so nothing gets cached.
		HttpSession httpSession = request.getSession(request.getHeader("Cookie") != null);
		if (httpSession != null)
		{
			key = constructKey(request, cp, tenantId);
			ses = (VWSession) httpSession.getAttribute(key);
			if (ses != null)
			{
				try
				{
					// A cached session that is logged off, or whose check throws, is dropped and
					// its attribute removed, so a fresh logon follows below.
					if (!ses.isLoggedOn())
						ses = null;
				}
				catch (Throwable t)
				{
					ses = null;
				} 
				if (ses == null)
					httpSession.removeAttribute(key);
			}
			if (isFinest)
				logger.finest(m_className, m_method, (ses == null ? "NULL" : "Got a") + " session from HTTPSession with key=" + key);
		}

		if (ses == null)
		{

			if (isFinest){
				logger.finest(m_className, m_method, "Getting a VWSession for " + thisCEURI + "["+cp+"]");
			}
			if (!NOSESSION_OPT)
			{
				// The subject's hash code, as a decimal string, is the key under which
				// VWSessionManager finds a session for this subject.
				Subject jaasSubject = J2EEUtil.getInstance().getCurrentSubject();
				if (jaasSubject != null) {
					String jaasSubjectStr = Long.toString(jaasSubject.hashCode());
					if (isFinest){
						logger.finest(m_className, m_method, "Using JAAS Subject " + jaasSubjectStr + " on the thread");
					}
					ses = VWSessionManager.getVWSessionWithGuaranteedSubject(jaasSubjectStr,cp,thisCEURI);
				}
			}
			if (ses == null)
			{
				// try to extract credential from a "Basic" Authorization header
				String authHeader = request.getHeader("Authorization");
				if (isFinest){
					logger.finest(m_className, m_method, authHeader == null ? "No Authorization header" : "Authorization header present");
				}
				// try BasicAuth
				if (authHeader != null && authHeader.trim().startsWith("Basic"))
				{
					// Credentials parses the header value into the name and pw fields used below.
					Credentials creds = new Credentials(authHeader);
					if (isFinest){
						logger.finest(m_className, m_method, creds.name);
					}
					// check if any of the connection is with the same credential
					ses = VWSessionManager.getVWSession(creds.name, creds.pw, cp, thisCEURI);
					if (!ses.isLoggedOn())
						ses = null;
					if (ses == null)
					{
						ses = new VWSession();
						ses.setBootstrapCEURI(thisCEURI);
						ses.logon(creds.name, creds.pw, cp);
					}
					else
						cacheIt = false;
				}
			}
			// The last resort logs on with the connection point alone, with no explicit name or
			// password.
			if (ses == null)
			{
				//try more than BASIC AUTH
				ses = new VWSession();
				ses.setBootstrapCEURI(thisCEURI);
				ses.logon(cp);
			}
			// Keeps at most one cached session per HttpSession: the key saved under the PREVKEY
			// attribute is removed before the new key and session are stored. A changed cookie, cp
			// or tenant therefore replaces the old entry rather than adding one.
			if (cacheIt && httpSession != null)
			{
				final String prevKey = (String) httpSession.getAttribute(RESTConstants.HTTP_SESSION_ATTR_NAME_VWSESSION_PREVKEY);
				if (prevKey != null) httpSession.removeAttribute(prevKey);
				httpSession.setAttribute(RESTConstants.HTTP_SESSION_ATTR_NAME_VWSESSION_PREVKEY, key);
				httpSession.setAttribute(key, ses);
			}
		}
		// Done on cached sessions too, so each request's locale applies even when the session is
		// reused.
		if (ses != null)
			ses.setClientLocale(request.getLocale());
		logger.exiting(m_className, m_method);
		return ses;
	}

	/**
	 * Copies every header value from the handler's response onto the servlet response; when
	 * responseBuf is non-null, each name=value pair is also appended for response tracing.
	 */
	private void writeResponseHeader(IPEResourceResponse resourceResponse,
			HttpServletResponse response, StringBuilder responseBuf, String requestId)
	{
		if (responseBuf != null)
			responseBuf.append("\nRESPONSE HEADERS:");
		HashMap<String, List<String>> responseHeaders = resourceResponse.getResponseHeaders();
		for (String header : responseHeaders.keySet())
		{
			List<String> headerValues = responseHeaders.get(header);
			Iterator<String> iter = headerValues.iterator();
			while (iter.hasNext())
			{
				String headerValue = iter.next();
				if (responseBuf != null)
					responseBuf.append("\n").append(header).append("=").append(headerValue);
				response.setHeader(header, headerValue);
			}
		}
	}

	/**
	 * An X-HTTP-Method-Override of PUT or DELETE, in any case, wins over the real verb; other
	 * override values are ignored. After that, a POST with form-urlencoded content is treated as
	 * GET. For example, POST with Content-Type application/x-www-form-urlencoded; charset=UTF-8
	 * gives METHOD_GET, while POST with override "delete" gives METHOD_DELETE.
	 */
	private static SERVLET_METHOD getRealMethod(HttpServletRequest request, SERVLET_METHOD initialMethod)
	{
		logger.entering(m_className, "getRealMethod");
		try
		{
			// precendence #1: allow override through X-HTTP-Method-Override header
			final String overrideMethod = request.getHeader("X-HTTP-Method-Override");
			if (overrideMethod != null)
			{
				if (overrideMethod.equalsIgnoreCase("PUT"))
					return SERVLET_METHOD.METHOD_PUT;
				if (overrideMethod.equalsIgnoreCase("DELETE"))
					return SERVLET_METHOD.METHOD_DELETE;
			}
			// precedence #2: intercept possible POST request in disguise by looking for form content
			if (!initialMethod.equals(SERVLET_METHOD.METHOD_POST))
				return initialMethod;
			final String contentType = request.getHeader("Content-Type");
			if (contentType != null && contentType.contains("application/x-www-form-urlencoded"))
			// it's a form submit in disguise
			{
				return SERVLET_METHOD.METHOD_GET;
			}
			else
			// really a POST request
			{
				return initialMethod;
			}
		}
		finally
		{
			logger.exiting(m_className, "getRealMethod");
		}
	}
	;

	/**
	 * The four verbs that doMethod dispatches to the handler.
	 */
	enum SERVLET_METHOD {METHOD_GET, METHOD_PUT, METHOD_POST, METHOD_DELETE};

	/**
	 * Writes the full traced response only when responseLogger is at finest, so responseBuf must
	 * then be non-null. The tab-separated audit line of path, user, status and message is printed
	 * every time; a null username prints as "null".
	 */
	private void finalTracing( StringBuilder responseBuf,String m_method,String pathInfo,
				String username,int status,String msg){
		if (responseLogger.isFinest())
		{
			responseBuf.append("\n------------------------------------------------------");
			responseLogger.finest(m_className, m_method, responseBuf.toString());
		}
		StringBuilder buf = new StringBuilder(pathInfo);
		buf.append("\t").append(username).append("\t").append(status).append("\t").append(msg);
		AuditTrail.print(buf.toString());
	}
	/**
	 * Loads the class named by the classname parameter, reports its CodeSource location and class
	 * loader, and always renders the lookup form. A missing or blank name shows only the form; any
	 * Throwable from loading is shown in an Error row.
	 */
	protected void processClassLoaderRequest( HttpServletRequest request,  HttpServletResponse response)
			throws ServletException, IOException
	{
		String error = null;
		String classLocation = null;
		String className = request.getParameter(CLASS_NAME);
		String classLoaderInfo = null;
		if( className != null && (className=className.trim()).length() != 0 )
		{
			try
			{
				// Class.forName also initializes the named class, running its static initializers
				// inside this servlet.
				ProtectionDomain pd = Class.forName(className).getProtectionDomain();
				if( pd != null )
				{
					CodeSource cs = pd.getCodeSource();
					if( cs != null )
					{
						classLocation = cs.toString();
					}
					else
					{
						error = "No CodeSource found!";
					}
					classLoaderInfo = Class.forName(className).getClassLoader().toString();
				}
				else
				{
					error = "No ProtectionDomain found!";
				}
			}
			catch( Throwable t )
			{
				error = t.toString();
				log( "error="+t, t );
			}
		}
		// answer the request
		response.setContentType( "text/html" );
		PrintWriter out = response.getWriter();
		out.println( "<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\">" );
		out.println( "<html>" );
		out.println( "<head>" );
		out.println( "<title>Servlet Container Class Finder</title>" );
		out.println( "</head>" );
		out.println( "<body bgcolor=\"#d1d7b3\">" );
		out.println( "<h2><font color=\"#0000a0\">Servlet Container Class Finder</font></h2>" );
		out.println( "<p><font color=\"#000000\">Enter the fully-qualified name of a Java class" );
		out.println( "(e.g. org.apache.oro.text.regex.Perl5Compiler) in the field below. The" );
		out.println( "servlet will attempt to load the class and, if successful, query the" );
		out.println( "classes' <em>java.security.CodeSource</em> for the location of the class" );
		out.println( "using the following methods: <pre>" );
		out.println( "Class.forName(className).getProtectionDomain().getCodeSource()" );
		out.println( "</pre> </font></p>" );
		out.println( "<form method=\"get\" action=\"" + request.getRequestURI() + "\">" );
		out.println( "<p>Class Name: <input type=\"text\" name=\"classname\"" );
		// The submitted name is escaped with XMLHelper.toXMLString before it is echoed into the
		// form value and results.
		out.println( "\tvalue=\""
				+ ((className != null) ? XMLHelper.toXMLString(className) : "")
				+ "\" size=\"40\" /> <input type=\"submit\"" );
		out.println( "\tvalue=\"Submit\" /></p>" );
		out.println( "</form>" );
		// The results table appears only after a lookup attempt produced either a location or an
		// error.
		if( classLocation != null || error != null )
		{
			out.println( "<table border=\"1\" bgcolor=\"#8080c0\">" );
			out.println( "\t<caption align=\"top\"><font color=\"#000000\">Search Results</font></caption>" );
			out.println( "\t<tbody>" );
			out.println( "\t\t<tr>" );
			out.println( "\t\t\t<td align=\"right\"><font color=\"#000000\">Class Name:</font></td>" );
			out.println( "\t\t\t<td><font color=\"#000000\">" + XMLHelper.toXMLString(className) + "</font></td>" );
			out.println( "\t\t</tr>" );
			out.println( "\t\t<tr>" );
			if( error != null )
			{
				out.println( "\t\t\t<td align=\"right\"><font color=\"#a00000\">Error:</font></td>" );
				out.println( "\t\t\t<td><font color=\"#a00000\">" + XMLHelper.toXMLString(error) + "</font></td>" );
			}
			else
			{
				out.println( "\t\t\t<td align=\"right\"><font color=\"#000000\">Class Location:</font></td>" );
				out.println( "\t\t\t<td><font color=\"#000000\">" + classLocation + "</font></td>" );
				out.println( "\t\t</tr>" );
				out.println( "\t\t<tr>" );
				out.println( "\t\t\t<td align=\"right\"><font color=\"#000000\">Class Loader:</font></td>" );
				out.println( "\t\t\t<td><font color=\"#000000\">" + classLoaderInfo + "</font></td>" );
			}
			out.println( "\t\t</tr>" );
			out.println( "\t</tbody>" );
			out.println( "</table>" );
		}
		out.println( "</body>" );
		out.println( "</html>" );
		out.flush();
		out.close();
	}
	
	private void doMethod(HttpServletRequest request, HttpServletResponse response,
			SERVLET_METHOD servletMethod) throws IOException, ServletException
	{
		
		String pathInfo = request.getPathInfo();

		// A request with no path info gets an empty 200 and never reaches a handler.
		if (pathInfo == null){
			response.setStatus(HttpServletResponse.SC_OK);
			return;
		}
		// A session is fetched here only to test membership in SysAdminG. Any failure, including a
		// failed logon or a null session, is answered with 403, and unlock in finally pairs with
		// that lookup.
		if( pathInfo != null && pathInfo.endsWith("/admin/classloader") )
		{
			// the class finder is for members of SysAdminG only
			try
			{
				if (!getVWSession(request, UUID.randomUUID().toString()).isMemberOfGroup("SysAdminG"))
					throw new NotAllowedException();
			}
			catch (Exception e)
			{
				response.sendError(HttpServletResponse.SC_FORBIDDEN);
				return;
			}
			finally
			{
				VWSessionManager.unlock();
			}
			processClassLoaderRequest( request, response );
			return;
		}
		// Must run before finalTracing, which prints the audit line for this verb.
		AuditTrail.init(request.getMethod());//set up audit trail
		String requestId = UUID.randomUUID().toString();
		final String m_method = "doMethod:"+requestId;
		logger.entering(m_className, m_method);
		boolean isFinest = logger.isFinest();
		int status = HttpServletResponse.SC_OK;
		String msg = "OK";
		// The verb actually dispatched may differ from the servlet callback, as decided by
		// getRealMethod.
		servletMethod = getRealMethod(request, servletMethod);
		StringBuilder responseBuf = new StringBuilder();
		PEResourceRequest peResourceRequest = null;
		// this username is username with which vw session is establsished
		// may not the http request header user name
		String username = null;
		try
		{
			// The path helper of the parsed request names the handler class, and a new handler
			// instance is made by reflection for each request.
			peResourceRequest = new PEResourceRequest(request,m_configuration,requestId);

			//call the handler, for this.
			//use the path info to determine is this is a job request
			//or role request or application request or AF* request
			final String className = peResourceRequest.getPathHelper().getHandlerClass();
			if (isFinest)
				logger.finest(m_className, m_method, className);
			final IPEResourceHandler handler = (IPEResourceHandler) Class.forName(className).newInstance();
			VWSession vwSession = null;
			// A session failure is rethrown for every handler except Tracer, which runs with
			// whatever vwSession was obtained, possibly null.
			try {
				vwSession = getVWSession(request,requestId);
				username = VWClassFactory.VWSession_getUserName(vwSession, 234L);
			}
			catch (Exception e){
				// swallow exception if the request is Tracer service
				if (!className.equals("filenet.pe.rest.handler.Tracer") ) throw e;
			}
			IPEResourceResponse resourceResponse = null;
			// The trace text is gathered only when response tracing is at finest, saving the
			// string work otherwise.
			if (responseLogger.isFinest()){
				responseBuf.append("\n------------------------------------------------------").append("\nResponse to Request ID=").append(requestId);
				responseBuf.append("\n").append(request.getMethod()).append(" ").append(request.getRequestURI());
			}

			switch (servletMethod)
			{
				case METHOD_GET :
					resourceResponse = handler.onGet(peResourceRequest, vwSession);
					break;
				case METHOD_DELETE :
					resourceResponse = handler.onDelete(peResourceRequest, vwSession);
					break;
				case METHOD_POST :
					resourceResponse = handler.onPost(peResourceRequest, vwSession);
					break;
				case METHOD_PUT :
					resourceResponse = handler.onPut(peResourceRequest, vwSession);
					break;
			}
			status = resourceResponse.getStatus();
			if (responseLogger.isFinest()) responseBuf.append("\nStatus = ").append(status);
			response.setStatus(status);
			response.setLocale(request.getLocale());
			writeResponseHeader(resourceResponse, response, responseBuf, requestId);
			// In finest mode the body is rendered to a string first, so it can be traced and then
			// written in DEFAULT_ENCODING. Otherwise it is streamed straight to the output. In
			// both cases the audit line is printed before the body is written.
			if (responseLogger.isFinest())
			{
				final StringBuffer buf = new StringBuffer();
				resourceResponse.write(buf);
				final String responseBody = buf.toString();
				responseBuf.append("\nRESPONSE BODY=").append(responseBody);
				finalTracing(responseBuf, m_method, pathInfo, username, status, msg);
				response.getOutputStream().write(responseBody.getBytes(RESTConstants.DEFAULT_ENCODING));
			}
			else{
				finalTracing(responseBuf, m_method, pathInfo, username, status, msg);
				resourceResponse.write(response.getOutputStream());
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace(System.err);
			msg = ex.getLocalizedMessage();
			final String traceMsg = msg;
			boolean isVWException = true;
			// Status mapping: not-found gives 404; NotAllowedException uses its own status and
			// adds an Allow header; HTTPException and VWRESTException give their own status;
			// everything else gives 500. NotAllowedException is tested before the general
			// VWRESTException branch so its Allow header gets set.
			if(ex instanceof VWObjectNotFoundException ){
				status = HttpServletResponse.SC_NOT_FOUND;//404;
			}
			else if (ex instanceof NotAllowedException){
				status = ((VWRESTException)ex).RESTstat();
				final String allowedMethods = ((NotAllowedException)ex).getAllowMethods();
				if (allowedMethods != null)
				{
					response.setHeader("Allow", allowedMethods);
				}
			}
			else if(ex instanceof HTTPException){
				status = ((HTTPException)ex).getStatus();
				isVWException = false;
			}
			else if(ex instanceof VWRESTException){
				status = ((VWRESTException)ex).RESTstat();
			}
			else if (ex instanceof VWServerException){
				status = HttpServletResponse.SC_INTERNAL_SERVER_ERROR;
			}
			else if (ex instanceof VWException)
			{
				status = HttpServletResponse.SC_INTERNAL_SERVER_ERROR;//500
			}
			else{
				status = HttpServletResponse.SC_INTERNAL_SERVER_ERROR;//500
				isVWException = false;
			}

			// For VW-type exceptions the JSON msg becomes the class name of the real cause, while
			// traceMsg keeps the localized text for the audit. For example, a VWServerException
			// caused by an IOException yields msg java.io.IOException.
			if (isVWException)
			{
				Throwable t = VWException.getRealCause(ex);
				if (t == null) t = ex;
				msg = t.getClass().getName();
			}
			if (isFinest) logger.throwing(m_className, m_method, ex);
			if (responseLogger.isFinest()){
				responseBuf.append("\nStatus=").append(status).append("\n").append(traceMsg);
				
			}
			finalTracing(responseBuf, m_method, pathInfo, username, status, traceMsg);
			JSONObject retJSON = new JSONObject();
			try
			{
				// UserMessage and UnderlyingDetails are added only for VWException instances; the
				// following block runs for every exception, so msg is always present.
				if (ex instanceof VWException)
				{
					retJSON.put("UserMessage", getError_UsrMsg((VWException) ex ) );
					retJSON.put( "UnderlyingDetails", getError_UnderlyingDetails((VWException) ex));
				}
				{
					retJSON.put("msg",msg);
					// Only log the first 3 stack frames
					Throwable t = VWException.getRealCause(ex);
					if (t == null) t = ex;
					StackTraceElement[] stack = t.getStackTrace();
					StringBuffer stackString = new StringBuffer();
					// At most three frames of the real cause are kept, and they go to the log
					// only, never into the response.
					for (int i=0;i<stack.length && i<3;i++){
						stackString = stackString.append(stack[i].toString() + "\r\n\t");
					}
					if (isFinest)
						logger.finest(m_className, m_method, Logger.asString(stackString));
				}
			}
			catch( JSONException e )
			{
				//we're in big trouble
				msg = e.getLocalizedMessage();
				// this allows the admin to see the same message in the logs
				throw new ServletException(
						new VWException("pe.ceutils.ConnectionPoints.DefaultMessage", "{0}", msg ) );
			}
			String s = retJSON.toString();
			response.setContentType("application/json;charset=UTF-8");
			response.setStatus(status);
			// keep error responses out of the browser cache
			response.setHeader("Cache-Control", "no-cache");
			response.getOutputStream().write(s.getBytes(RESTConstants.DEFAULT_ENCODING));
    	}
		finally
		{
			// Runs after every dispatched request, success or failure, pairing with the session
			// lookups made above.
			VWSessionManager.unlock();
			logger.exiting(m_className, m_method);
		}
	}
	/**
	 * Produces {"Causes":[...]} holding the localized message of ex and then of each cause in
	 * turn.
	 */
	private JSONObject getError_UnderlyingDetails(VWException ex) throws JSONException
	{
		JSONArray result = new JSONArray();
		
		getRecursiveErrorMsg(ex, result);
		
		JSONObject retJSON = new JSONObject();
		retJSON.put("Causes", result);
		
		return retJSON;
	}
	/**
	 * Unwraps an InvocationTargetException at each level, appends the localized message, and
	 * recurses on the cause until it is null or the throwable itself; it returns the deepest
	 * throwable. For example, a VWException caused by an InvocationTargetException that wraps a
	 * SQLException yields the VW message, then the SQL message.
	 */
	private static Throwable getRecursiveErrorMsg(Throwable t, JSONArray result)
	{

		if (t != null && t instanceof InvocationTargetException)
			t = ((InvocationTargetException) t).getTargetException();

		result.add(t == null ? "unknown exception" : t.getLocalizedMessage());

		final Throwable c = t == null ? null : t.getCause();
		if (c != null && c != t)
			return getRecursiveErrorMsg(c, result);

		return t;
	}


	/**
	 * The error tuple comes from a VWRESTException or VWServerException real cause, otherwise 0.
	 * It is formatted by tupleToSWGFormatMessageCode as UniqueId, next to the cause's localized
	 * text and the fixed severity ERROR.
	 */
	private JSONObject getError_UsrMsg(VWException ex) throws JSONException
	{
		JSONObject retJSON = new JSONObject();
		Throwable t = VWException.getRealCause(ex);
		if (t == null) t = ex;
		int errorTuple = 0;
		if (t instanceof VWRESTException){errorTuple = ((VWRESTException)t).errorTuple();}
		else if (t instanceof VWServerException){errorTuple = ((VWServerException)t).getTuple().intValue();}
		retJSON.put("UniqueId",VWRESTException.tupleToSWGFormatMessageCode(errorTuple));
		retJSON.put("Text",t.getLocalizedMessage());
		retJSON.put("Severity", "ERROR");
		return retJSON;
	}
	/**
	 * Each servlet verb callback only delegates with its verb; getRealMethod may still change the
	 * verb before dispatch.
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException,
			ServletException
	{		
		doMethod(request, response, SERVLET_METHOD.METHOD_GET);
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException,
			ServletException
	{
		doMethod(request, response, SERVLET_METHOD.METHOD_POST);
	}
	public void doPut(HttpServletRequest request, HttpServletResponse response) throws IOException,
	ServletException
	{
		doMethod(request, response, SERVLET_METHOD.METHOD_PUT);
	}
	public void doDelete(HttpServletRequest request, HttpServletResponse response) throws IOException,
	ServletException
	{
		doMethod(request, response, SERVLET_METHOD.METHOD_DELETE);	
	}

	// Preflight requests are let through with an empty response
	public void doOptions(HttpServletRequest request, HttpServletResponse response) throws IOException,
			ServletException
	{
	}
	
}
