/*
 * Turns one REST call into a PathHelper, a map of header and parameter values, a parsed body, and
 * a context path. The PathHelper comes from the Configuration, and the body is parsed as JSON or
 * else kept as text. The servlet constructor first decodes the path info, then fills those fields
 * in that order. The two programmatic constructors instead take single-valued parameters and a
 * body stream or string, and leave the context path empty. formulatePathHelper accepts only the
 * configured version path or a /p8/bpm/ICM prefix and throws VWRESTException for anything else. At
 * finest log level, each step appends to requestBuf, which the servlet constructor logs once at
 * the end.
 */
package filenet.pe.rest;

import filenet.vw.base.logging.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

public class PEResourceRequest {
    /**
     * One logger shared by every instance; its finest level decides whether requestBuf is filled
     * at all.
     */
    protected static final Logger requestLogger = Logger.getLogger(RESTConstants.LOGGER_REST_REQUEST);
    private static final String m_className = "PEResourceRequest";

    private String servletContextPath = null;
    private Configuration configuration;
    private PathHelper pathHelper;
    private HashMap<String, List<String>> requestParams;
    private Object requestBody;
    /**
     * Collects the finest-level trace of method, URI, headers, parameters, body and handler; only
     * the servlet constructor writes it to the log.
     */
    private StringBuffer requestBuf = new StringBuffer();
    private String m_id;
    private String m_desc = null;
    private String requestURI = null;
    private String requestId;
    
    public String getRequestURI() {
    	return requestURI;
    }
    /**
     * Built on first call and cached in m_desc; every field it reads is set only in the
     * constructors, so the cached text matches later calls.
     */
    public String toString() {
        if (m_desc == null) {
            StringBuffer buf = new StringBuffer();
            buf.append(m_className);
            buf.append(" \nRequestURI=").append(requestURI)
            .append(" \nContextPath=").append(servletContextPath)
            .append("\nPathHelper=").append(pathHelper);
            Utils.mapToString("\nRequestParams", requestParams,buf);
            buf.append("\nRequestBody=").append(requestBody);

            m_desc = buf.toString();
        }
        return m_desc;
    }
    public String getServletContextPath() {
        return servletContextPath;
    }
    public PathHelper getPathHelper() {
        return pathHelper;
    }

    public HashMap<String, List<String>> getRequestParams() {
        return requestParams;
    }
    /**
     * getRequestParamList: returns a list of parameters.
     * @param name:  name of the parameter.
     * @return null if name is not found or List<String> if the name is found.
     */
    public List<String> getRequestParamList(String name) {
        // requestParams is null when a programmatic constructor received a null map, because
        // convert passes null through.
        if (name != null && requestParams != null) {
            return requestParams.get(name);
        } else {
            return null;
        }
    }
    /**
     * Returns the first value stored under the exact name, or defaultParam when the name or map is
     * null, the key is absent, or its list is empty; for example pageSize=[50,100] gives "50".
     */
    public String getRequestParamOne(String name, String defaultParam) {
        // The request id is appended to the method tag so log lines from concurrent requests can
        // be told apart.
        final String m_method = "getRequestParamOne:" + requestId;
        String res = defaultParam;
        if (name != null && requestParams != null) {
            List<String> values = requestParams.get(name);
            if (values != null && values.size() > 0) {
                res = values.get(0);
            } // end-if
        } // end-if

        requestLogger.finest(PEResourceRequest.m_className, m_method, res);
        return res;
    }

    /**
     * Tries an exact key first and then scans every key with equalsIgnoreCase, taking the first
     * hit; because HashMap order is unspecified, keys that differ only in case may resolve to
     * either one.
     */
    public String getRequestParamOneIgnoreCase(String name, String defaultParam) {
        final String m_method = "getRequestParamOneIgnoreCase:" + requestId;
        String res = defaultParam;
        List<String> values = null;
        if (name != null && requestParams != null) {
        	values = requestParams.get(name);
        	if (values == null) {
        		Set<String> keys = requestParams.keySet();
        		for ( Iterator<String> keyIterator = keys.iterator(); keyIterator.hasNext(); ) {
        			String k = keyIterator.next();
        			if( k.equalsIgnoreCase(name)) {
        				values = requestParams.get(k);
        				break;
        			}
        		}
        	}
            if (values != null && values.size() > 0) {
                res = values.get(0);
            } // end-if
        }
        requestLogger.finest(PEResourceRequest.m_className, m_method, res);
        return res;
    }

    public Object getRequestBody() {
        return requestBody;
    }

    /**
     * Maps the decoded path info to a PathHelper through the configuration; both the rewritten
     * path and the untouched original are handed on, and any path outside the accepted prefixes
     * raises VWRESTException.
     */
    private PathHelper formulatePathHelper(String path) {
        final String m_method = "formulatePathHelper:" + requestId;
        if (requestLogger.isFinest()) requestLogger.finest(m_className, m_method, path);

        String originalPath = path;
        // The prefix comes from configuration, so changing version.path changes which URLs this
        // branch accepts.
        String versionPath = this.configuration.get(RESTConstants.PROP_VERSION_PATH);
        // Example with prefix "/p8/bpm/v1/": "/p8/bpm/v1/queues/Inbox/" becomes "queues/Inbox/"
        // and then "queues/Inbox" once the trailing slash is dropped; a path ending in "\/" keeps
        // its slash.
        if (path.startsWith(versionPath)) {
            // req for version API
            path = path.substring(versionPath.length()).trim();

            // remove any trailing slash - introduced if it was a url like
            // /api/v1/<some>//
            if (path.endsWith("/") && !path.endsWith("\\/")) // check if the path
                // does not end with
                // an escaped slash
                path = path.substring(0, (path.length() - 1));
            return configuration.getPathHelper(path, originalPath);
        }
        else if(path.startsWith("/p8/bpm/ICM"))
        {
            // For the role and personal federation paths, separate the cp
            // section of the URL out of the URL.
            int nFedLen = 0;
            // The role check must stay ahead of the personal check, and both paths need a "/"
            // after the prefix followed by a further "/" after the cp segment. With no second "/",
            // nEnd is -1 and the path is invalid.
            if ( path.startsWith(RESTConstants.PROP_URI_FEDERATION_ROLE) )
            {
            	// Worked example: "/p8/bpm/ICMRole/CP1/p8/bpm/v1/queues" has a prefix length of
            	// 15, so the text after the prefix's slash is "CP1/p8/...", nEnd is 3 and the cp
            	// value is "CP1".
            	nFedLen = RESTConstants.PROP_URI_FEDERATION_ROLE.length();

                String sPathAfterCP = path.substring(nFedLen + 1).trim();
                int nEnd = sPathAfterCP.indexOf("/");
                if (nEnd < 0) throw new VWRESTException(VWRESTExceptionType.ST_RESOURCE_REQUEST, VWRESTExceptionType.ERR_INVALID_PATH_invalidP, originalPath);
                
                String cpValStr = path.substring(nFedLen + 1, nFedLen + nEnd + 1).trim(); 

                // The tail starts three characters past the slash that ends the cp segment, so in
                // the example "/p8" is dropped and the result is "ICMRole/CP1/bpm/v1/queues".
                path = "ICMRole/" + cpValStr + path.substring(nFedLen + nEnd + 4).trim();
            }
            else if (path.startsWith(RESTConstants.PROP_URI_FEDERATION_PERSONAL))
            {
            	nFedLen = RESTConstants.PROP_URI_FEDERATION_PERSONAL.length();

                String sPathAfterCP = path.substring(nFedLen + 1).trim();
                int nEnd = sPathAfterCP.indexOf("/");
                if (nEnd < 0) throw new VWRESTException(VWRESTExceptionType.ST_RESOURCE_REQUEST, VWRESTExceptionType.ERR_INVALID_PATH_invalidP, originalPath);
                
                String cpValStr = path.substring(nFedLen + 1, nFedLen + nEnd + 1).trim();

                // Same arithmetic as the role branch, producing "ICMPersonal/<cp>" followed by the
                // remaining tail; a /p8/bpm/ICM path matching neither prefix reaches the
                // trailing-slash step unchanged.
                path = "ICMPersonal/" + cpValStr + path.substring(nFedLen + nEnd + 4).trim();
            }
            
            // remove any trailing slash - introduced if it was a url like
            // /api/v1/<some>//
            if (path.endsWith("/") && !path.endsWith("\\/")) // check if the path
                // does not end with
                // an escaped slash
                path = path.substring(0, (path.length() - 1));

            return configuration.getPathHelper(path, originalPath);
        }
        else {
        	// in this case the URL is not valid for REST API so throw exception
            throw new VWRESTException(
            		VWRESTExceptionType.ST_RESOURCE_REQUEST,
            		VWRESTExceptionType.ERR_INVALID_PATH_invalidP,
            		path);
        }
    }

    /**
     * Merges headers and then request parameters into one map; a parameter whose name equals a
     * header name replaces that header's list, because parameters are put afterwards.
     */
    private HashMap<String, List<String>> formulateRequestParams(HttpServletRequest request) {
        final String m_method = "formulateRequestParams:" + requestId;
        try {
            // The servlet API applies a character encoding only if it is set before parameters or
            // the body are read, so this has to run before getParameterNames below.
            request.setCharacterEncoding(RESTConstants.DEFAULT_ENCODING);
        } catch (Exception e) {
            // if this fails, the default encoding will be used
            requestLogger.throwing(m_className, m_method, e);
        }
        HashMap<String, List<String>> res = new HashMap<String, List<String>>(5);
        if (requestLogger.isFinest()) requestBuf.append("\n------------------------------------------------------\nRequest ID=").append(requestId).append("\n").append(request.getMethod()).append(" ").append(
                request.getRequestURI()).append("\nHEADERS:");
        Enumeration headerNamesEnum = request.getHeaderNames();
        while (headerNamesEnum.hasMoreElements()) {
            String headerName = (String) headerNamesEnum.nextElement();
            Enumeration valuesEnum = request.getHeaders(headerName);
            // A header sent several times yields several entries, kept in the order the container
            // returns them.
            List<String> vValues = new ArrayList<String>(1);
            while (valuesEnum.hasMoreElements()) {
                vValues.add((String) valuesEnum.nextElement());
            }
            // credentials are not written to the log
            if (requestLogger.isFinest()) requestBuf.append("\n").append(headerName).append("=").append(
                    "Authorization".equalsIgnoreCase(headerName) ? "********" : Logger.asString(vValues.toArray()));
            res.put(headerName, vValues);
        }
        if (requestLogger.isFinest()) requestBuf.append("\nPARAMETERS:");
        Enumeration paramNamesEnum = request.getParameterNames();
        while (paramNamesEnum.hasMoreElements()) {
            String paramName = (String) paramNamesEnum.nextElement();
            String[] values = request.getParameterValues(paramName);
            // getParameterValues can return null; the name is then still stored, with an empty
            // list, so getRequestParamOne falls back to its default.
            int nValues = values == null ? 0 : values.length;
            List<String> vValues = new ArrayList<String>(nValues);
            for (int i = 0; i < nValues; i++) {
                vValues.add(values[i]);
            }
            res.put(paramName, vValues);

            if (requestLogger.isFinest()) requestBuf.append("\n").append(paramName).append("=").append(Logger.asString(values));
        }
        return res;
    }

    /**
     * Reads the whole stream as UTF-8 in 8196-character chunks until read returns -1, then trims
     * surrounding whitespace before tracing and returning it.
     */
    private String getRequestBody(InputStream inStream) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(inStream, RESTConstants.DEFAULT_ENCODING));
        StringBuffer buf = new StringBuffer();
        char[] data = new char[8196];
        int amtRead = 0;
        // read may return fewer characters than the buffer holds, so only amtRead characters from
        // each pass are appended.
        for (amtRead = reader.read(data, 0, data.length); amtRead != -1; amtRead = reader.read(data, 0, data.length)) {
            buf.append(data, 0, amtRead);
        }
        String body = buf.toString().trim();
        if (requestLogger.isFinest()) {
            requestBuf.append("\nREQUEST BODY=").append(body);
        }
        return body;
    }

    /**
     * Any failure while obtaining or reading the stream yields a null body; only a body that was
     * read successfully goes on to parse.
     */
    private Object readRequestStream(HttpServletRequest request) {
        final String m_method = "readRequestStream:" + requestId;
        String body = null;
        try {
            body =getRequestBody(request.getInputStream());

        } catch (Exception e) {
            // ignore all exceptions, just treat it as though there is no body
            // content.
            if (requestLogger.isFinest()) requestLogger.finest(PEResourceRequest.m_className, m_method, "Empty Body..");
            return null;
        }
        return parse(body);
    }

    /**
     * Leaves null as null, otherwise returns the JSON value from JSONUtils, or the raw string when
     * JSONUtils gives null, so callers of getRequestBody must check the runtime type.
     */
    private Object parse(String s) {
        if (s == null) {
            return null;
        }
        Object res = JSONUtils.getJSONFromString(s);
        if (res == null) {
            return s;
        }
        return res;
    }

    /** getter method
     * @return Returns requestId.
     */
    public String getRequestId() {
        return requestId;
    }

    /**
     * With context "/bpm" and servlet path "/rest", this returns "/bpm/rest".
     */
    private String formulateServletContextPath(HttpServletRequest request) {
        if (request == null) // may be called from another programmatic API
            return "";

        // return context path + servlet path
        return request.getContextPath() + request.getServletPath();
    }
    
    /**
     * requestId and configuration are assigned before any helper runs, because the helpers use
     * them in log tags and for path lookup.
     */
    public PEResourceRequest(HttpServletRequest request, Configuration configuration, String requestId) throws Exception {
    	requestURI = request.getRequestURI();
        this.requestId = requestId;
        this.configuration = configuration;

        // If the path info still contains encoded characters, decode it
        // from the request URI as UTF-8.
        String decodedPathInfo = request.getPathInfo();
        // Example: URI "/ctx/srv/queues/a%2Fb" with context "/ctx" and servlet "/srv" gives a raw
        // tail of "/queues/a%2Fb", which decodes to "/queues/a/b".
        if (decodedPathInfo.contains("%")) {
            // This local shadows the field of the same name, which was already set at the top of
            // the constructor.
            String requestURI = request.getRequestURI();
            String contextPath = request.getContextPath();
            String servletPath = request.getServletPath();
            decodedPathInfo = request.getPathInfo();
            // When the URI does not begin with context plus servlet path, the container's path
            // info is used as given.
            if (   requestURI != null
                && contextPath != null
                && servletPath != null
                && requestURI.startsWith(contextPath + servletPath)) {
                // The raw path after the context and servlet path is decoded as UTF-8. A '+' is
                // kept, since URLDecoder would turn it into a space.
                String encodePathInfo = requestURI.substring(contextPath.length() + servletPath.length());
                decodedPathInfo = URLDecoder.decode(encodePathInfo.replace("+", "%2B"), RESTConstants.DEFAULT_ENCODING);
            }
        } //endif

        // The path is resolved first, so a rejected path throws before the parameters are parsed
        // or the body stream is consumed.
        this.pathHelper = formulatePathHelper(decodedPathInfo);
        this.requestParams = formulateRequestParams(request);
        this.requestBody = readRequestStream(request);
        this.servletContextPath = formulateServletContextPath(request);

        if (requestLogger.isFinest()) {
            requestBuf.append("\nHandler=").append(pathHelper.getHandlerClass()).append("\n------------------------------------------------------");
            requestLogger.finest(m_className, "ctor", requestBuf.toString());
        }
    }

    /**
     * Wraps each value in a one-element list so that programmatic parameters have the same shape
     * as servlet ones; {a=1} becomes {a=[1]}.
     */
    private HashMap<String, List<String>> convert(HashMap<String, String> simpleList) {
        if (simpleList == null)
            return null;
        int nItems = simpleList.size();
        HashMap<String, List<String>> res = new HashMap<String, List<String>>(nItems);
        for (String s : simpleList.keySet()) {
            ArrayList<String> vlist = new ArrayList<String>(1);
            vlist.add(simpleList.get(s));
            res.put(s, vlist);
        }
        return res;
    }

    /*
     * getter method @return Returns configuration.
     */
    public Configuration getConfiguration() {
        return configuration;
    }

    /**
     * Unlike the servlet constructor, an IOException while reading this stream propagates to the
     * caller, and requestURI stays null.
     */
    public PEResourceRequest(HashMap<String, String> simpleRequestParams, InputStream inStream, String pathInfo, Configuration configuration,
            String requestId) throws Exception {
        this.requestId = requestId;
        this.configuration = configuration;
        this.pathHelper = formulatePathHelper(pathInfo);
        requestParams = convert(simpleRequestParams);
        this.requestBody = parse(getRequestBody(inStream));
        servletContextPath = formulateServletContextPath(null);
    }

    /**
     * The body string is parsed directly, and a null string leaves requestBody null; no headers
     * are present in the parameter map.
     */
    public PEResourceRequest(HashMap<String, String> simpleRequestParams, String sRequestBody, String pathInfo, Configuration configuration, String requestId)
            throws Exception {
        this.requestId = requestId;
        this.configuration = configuration;
        this.pathHelper = formulatePathHelper(pathInfo);
        requestParams = convert(simpleRequestParams);
        this.requestBody = parse(sRequestBody);
        servletContextPath = formulateServletContextPath(null);
    }


}
