/*
 * Builds the map that routes REST resource paths to handler class names, along with a few string
 * properties read from an XML file. Each parsed instance first copies the shared default
 * configuration and then overlays the file's values, so a file entry replaces a default with the
 * same key or path. Literal paths are stored as ordinary map entries. Paths with a {name} token
 * are split into token arrays and kept in parameterizedPaths. getPathHelper resolves a request
 * path by trying an exact lookup first and then pattern matching on the token arrays. Any failure
 * in parse or parseFile falls back to the shared default instance.
 */
package filenet.pe.rest;

import filenet.vw.api.VWException;
import filenet.vw.base.VWXMLWrapper;
import filenet.vw.base.XMLHelper;
import filenet.vw.base.logging.Logger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Class that encapsulates an xml configuration file.
 *
 * This class is not thread safe.
 *
 */

public class Configuration extends HashMap<String,String>
{
    private static final long serialVersionUID = 256L;

    /**
     *  uriForm indicates what the resource looks like.
     */
    public static enum URI_FORM
    { minimum, version, full};
    /**
     * Stays minimum unless the root element's uriForm attribute says otherwise.
     */
    private URI_FORM uriForm = URI_FORM.minimum;

    final static private Logger logger = Logger.getLogger(RESTConstants.LOGGER_REST_SERVLET);
    final static private String m_className = "Configuration";
    
    public URI_FORM getUriForm() { return uriForm; }
    public void setUriForm(URI_FORM f) { this.uriForm = f; }
    
    private boolean standAlone = false;
    public boolean isStandAlone() { return standAlone; }

    /**
     * Keys are the path split on "/", so "workclasses/{workclassName}" is stored as
     * ["workclasses","{workclassName}"].
     */
    protected HashMap<String[],String> parameterizedPaths = new HashMap<String[],String>();

    private void mergeDefaultConfiguration()
    {
        Configuration defaultConfig = getDefaultConfiguration();
        // Defaults go in before the file is read, so later puts from the file overwrite them.
        this.putAll(defaultConfig); // first time put does not go thru putPath
        // The token-array keys are copied as references, so this instance and the default share
        // the same arrays.
        this.parameterizedPaths.putAll(defaultConfig.parameterizedPaths);
    }
    
    /**
     * Used only to build the default instance; it neither merges defaults nor parses anything.
     */
    private Configuration(int capacity)
    {
        super(capacity);
    }
    
    /**
     * ctor for Configuration.  Input stream must be xml.
     * @param inStream
     * @throws VWException
     * @throws SAXException
     * @throws IOException
     */
    protected Configuration(InputStream inStream) throws VWException, SAXException, IOException
    {
        String m_method = "ctor:inStream";
        // Must run before the file is read, otherwise defaults would overwrite the file's values.
        mergeDefaultConfiguration();
        put("**INTERNAL**", InternalContents.val);
    
        Document m_document = XMLHelper.parseDocumentViaDOM(new InputSource(inStream), null, null, false);
        // Get the root node.
        Node m_rootNode = m_document.getDocumentElement();
        
        // expect a <P8BPMREST.../> node
        if (!m_rootNode.getLocalName().equals(RESTConstants.CONFIG_ROOTNODE))
        {
           // Reached through parse or parseFile, this exception ends in the default configuration
           // being returned.
           throw new filenet.vw.api.VWException("filenet.pe.rest.Configuration.invalidInputData", "Invalid P8BPM REST Configuration file");
        }
        
        Node n = VWXMLWrapper.getNodeNamed(m_rootNode, "PROP_VERSION_PATH");
        // The version path is always stored, falling back to the default when the element is
        // absent.
        String value = RESTConstants.PROP_VERSION_PATH_DEFAULT;
        if ( n != null)
            value = VWXMLWrapper.getNodeAttribute(n, "value");
        
        this.put(RESTConstants.PROP_VERSION_PATH, value);
        
        
        n = VWXMLWrapper.getNodeNamed(m_rootNode, RESTConstants.PROP_CEURI);
        value = VWXMLWrapper.getNodeAttribute(n, "value");
        // When the file gives no value, the key keeps whatever the defaults put there, for example
        // the connection point "RESTCP".
        if ( value != null )
            this.put(RESTConstants.PROP_CEURI, value);
        
        n = VWXMLWrapper.getNodeNamed(m_rootNode, RESTConstants.PROP_CONNECTION_POINT);
        value = VWXMLWrapper.getNodeAttribute(n, "value");
        if ( value != null )
            this.put(RESTConstants.PROP_CONNECTION_POINT, value);
        
        logger.finest(m_className, m_method, "Checking " + m_rootNode.getNodeName() + " for attr " + RESTConstants.PROP_URI_FORM);
        value = VWXMLWrapper.getNodeAttribute(m_rootNode, RESTConstants.PROP_URI_FORM);
        logger.finest(m_className, m_method, value);
        if ( value != null )
        {
            logger.finest(m_className, " parse ", "uriform="+value);
            // The match is case-sensitive, so uriForm="Full" or any unknown value leaves the form
            // at minimum.
            if ( value.equals("version") ) uriForm = URI_FORM.version;
            if ( value.equals("full") ) uriForm = URI_FORM.full;
        }
        
        value = VWXMLWrapper.getNodeAttribute(m_rootNode, RESTConstants.PROP_STANDALONE);
        // True only when the attribute is present and parseBoolean accepts it, which ignores case,
        // so "TRUE" also counts.
        this.standAlone = value != null && Boolean.parseBoolean(value);
        
        // add all resource handlers
        // resource.handler / className
        Node [] nodeList = VWXMLWrapper.getNodesNamed(m_rootNode, RESTConstants.PROP_RESOURCE_HANDLER);
        // A missing list is treated as zero handlers.
        int nNodes = nodeList == null ? 0 : nodeList.length;
        // File handlers are added after the defaults, so the same path replaces the default class.
        for ( int i =0; i< nNodes; i++)
            putPath(VWXMLWrapper.getNodeAttribute(nodeList[i], "path"), VWXMLWrapper.getNodeAttribute(nodeList[i], "className"));
    }
    
    /**
     * Populate a resource handler into this configuration.
     * 
     * @param path customer path of form resource/{id1}/resource2
     * @param className class to use to process request
     * @throws IllegalArgumentException - path or classname is null
     */
    public void putPath(String path, String className) throws IllegalArgumentException
    {
        // The check runs before anything is changed, so a rejected call leaves the configuration
        // untouched.
        if ( path == null || className == null )
            throw new IllegalArgumentException("Null path or className");
        if ( path != null)
        {
            // are we parameterized
            if ( pathIsParameterized(path) )
            {
                // array keys compare by identity, so an entry for the same path is replaced here
                parameterizedPaths.keySet().removeIf(tokens -> Arrays.equals(tokens, path.split("/")));
                // Storing in parameterizedPaths keeps the path out of the exact-lookup map.
                parameterizedPaths.put( path.split("/"), className );
            }
            else
                this.put(path,className);
        }
        // Drops the cached toString text so the next call rebuilds it with this entry.
        m_description = null;
    }
    
    public PathHelper getPathHelper(String path, String originalPath)
    {
        String [] tokens = Utils.stringSplitter(path, "/");

        // An exact literal match wins over any pattern, so "trace/classloader" goes straight to
        // its handler.
        String className = get(path);
        if ( className != null ) // did not need to parameterize
            return new PathHelper(tokens, null, className, originalPath);
    
        // Returns the first matching pattern in the map's iteration order.
        for ( String []kTokens : parameterizedPaths.keySet())
        {
            // A {parameter} stands for exactly one segment, so the token counts must be equal.
            if ( kTokens.length != tokens.length ) continue;
            boolean found = true;
            int nLength = kTokens.length;
            for ( int i = 0; i < nLength && found; i++ )
            {
                // Trace: "workclasses/Claims/structure" against
                // ["workclasses","{workclassName}","structure"] matches token 0 literally, token 1
                // by braces and token 2 literally, so found stays true.
                if ( kTokens[i].equals(tokens[i]) ) continue;
                // a {parameter} token matches any value
                if ( kTokens[i].startsWith("{") && kTokens[i].endsWith("}") ) continue;
                found = false;
            }
            if ( found ) 
                return new PathHelper(kTokens, tokens, parameterizedPaths.get(kTokens),originalPath);
        }
        // no handler matches the path
        throw new VWRESTException(VWRESTExceptionType.ST_CONFIGURATION, VWRESTExceptionType.ERR_INVALID_PATH_invalidP,originalPath);
        
    } // getPathHelper
    
    public Object getProperty(String name, Object defaultValue)
    {
        Object res = this.get(name);
        // An absent key yields defaultValue.
        if ( res == null ) return defaultValue;
        return res;
    }
    
    /**
     * A stored value is a String, so it is returned as a Double when it holds a number.
     */
    public Number getNumberProperty(String name, Number defaultValue)
    {
        Object res = this.get(name);
        if ( res != null )
        {
            if ( res instanceof Number )
                return (Number)res;
            // Example: "30" returns 30.0, while "abc" falls through to defaultValue.
            try { return Double.valueOf(res.toString()); } catch (NumberFormatException e) { /* not a number */ }
        }
        return defaultValue;
    }
    
    private boolean pathIsParameterized(String path)
    {
        // A cheap first check that skips splitting for plain paths.
        if ( !path.contains("{") ) return false;
        
        String [] tokens = Utils.stringSplitter(path, "/");
        int nTokens = tokens == null ? 0 : tokens.length;
        for ( int i = 0; i< nTokens; i++)
        {
            // Tokens are trimmed, so " {id} " counts as a parameter, while "a{b}" does not and is
            // stored as a literal path.
            String s = tokens[i].trim();
            if ( s.startsWith("{") && s.endsWith("}"))
                return true;
        }
        return false;
    } // pathIsParameterized
    
    public static Configuration parse(InputStream inStream) throws VWException, SAXException, IOException
    {
        try {
            // Catches any Exception from parsing, including the declared checked ones, logs it and
            // returns the shared default instead.
            return new Configuration(inStream);
        } catch (Exception e) {
            logger.throwing("Configuration", "parse", e);
            return getDefaultConfiguration();
        }
    } // parse
    
     /**
     * Interpret the contents of fileName.  If it is a directory then
     * a file named %directory%/P8BPMRESTConfig.xml is used.
     *
     * If file name cannot be opened then default configuration is used
     * 
     * Return Configuration associated with fileName
     *
     * @param fileName
     * @return the default configuration if fileName cannot be parsed.
     *
     * @throws FileNotFoundException
     * @throws VWException
     * @throws SAXException
     * @throws IOException
     *
     */
    public static Configuration parseFile(String fileName) throws FileNotFoundException, VWException, SAXException, IOException
    {
        // Includes the file name so log lines show which file was read.
        String m_method = "parseFile:"+fileName;
        BufferedInputStream bufStream = null;
        try
        {
            File f = new File(fileName);
            if ( f.isDirectory() )
                fileName = fileName + File.separator + RESTConstants.CONFIG_FILENAME;
            
            if ( logger.isFinest() )
                logger.finest(m_className, m_method, fileName);
            f = new File(fileName);
            bufStream = new BufferedInputStream(new FileInputStream(f));
            Configuration res = new Configuration(bufStream);
            // Records where the settings came from; only configurations read from a file carry
            // this key.
            res.put(RESTConstants.CONFIG_RESTPROPERTY,f.getAbsolutePath());
            return res;
        }
        catch (Exception e) { return getDefaultConfiguration(); }
        finally {
            // Runs on both success and failure, and a failure on close is ignored.
            if ( bufStream != null )
                try {bufStream.close();} catch (Exception e1) {}
        }
    } // parseFile
    
    // toString should be fast, so we calc // cache
    private String m_description = null;
    
    public String toString()
    {
        // Built once and reused until the next putPath call clears the cache.
        if ( m_description == null )
        {
            StringBuffer buf = new StringBuffer();
            buf.append("Configuration...\n");
            buf.append("standAlone=").append(standAlone).append(" ")
                .append("uriForm=").append(uriForm).append("\n");
        
            for ( String s : this.keySet())
            {
                buf.append(s).append("=").append(get(s)).append("\n");
            }

            buf.append("Parameterized Paths...\n");
            
            for ( String []kTokens : parameterizedPaths.keySet())
            {
                // The key is an array, so it is rendered through Logger.asString rather than its
                // default toString.
                buf.append(Logger.asString(kTokens)).append("=").append(parameterizedPaths.get(kTokens)).append("\n");
            }
            
            m_description = buf.toString();
        }
        return m_description;
    }
    
    
    /**
     * Filled lazily by getDefaultConfiguration and then shared by every parsed instance through
     * mergeDefaultConfiguration.
     */
    private static Configuration DEFAULT_CONFIGURATION = new Configuration(15);
    /**
     * Read and written only while holding the DEFAULT_CONFIGURATION lock.
     */
    private static boolean bInit = false;
    /**
     * Build the default configuration.
     *
     * Return default configuration.  MAKE SURE NO METHODS MODIFY the default configuration
     *          because, it is a shared data structure among all instances of Configuration.
     */
    public static Configuration getDefaultConfiguration()
    {
        // Locking lets concurrent first callers fill the table exactly once.
        synchronized(DEFAULT_CONFIGURATION)
        {
            if ( !bInit )
            {
                DEFAULT_CONFIGURATION.put(RESTConstants.PROP_VERSION_PATH, RESTConstants.PROP_VERSION_PATH_DEFAULT);
                DEFAULT_CONFIGURATION.put(RESTConstants.PROP_CONNECTION_POINT, "RESTCP");
                // putPath routes each entry by its tokens: plain paths such as "workclasses" go to
                // the map, and ones with {…} go to parameterizedPaths.
                DEFAULT_CONFIGURATION.putPath("workclasses","filenet.pe.rest.handlers.WorkClasses");
                DEFAULT_CONFIGURATION.putPath("workclasses/{workclassName}","filenet.pe.rest.handlers.AWorkClass");
                DEFAULT_CONFIGURATION.putPath("workclasses/{workclassName}/structure","filenet.pe.rest.handlers.WorkClassStructure");
                DEFAULT_CONFIGURATION.putPath("rosters/{rosterName}/wc/{workclassName}/wob/{wobID}","filenet.pe.rest.handlers.WorkClassLauncher");
                DEFAULT_CONFIGURATION.putPath("rosters/{rosterName}/workflows/{workflowID}/milestones","filenet.pe.rest.handlers.WorkflowMilestones");
                DEFAULT_CONFIGURATION.putPath("appspacenames","filenet.pe.rest.handlers.AppSpaces");
                DEFAULT_CONFIGURATION.putPath("appspacenames/{appspace}/rolenames","filenet.pe.rest.handlers.RoleNames");
                
                // authenticated roles
                DEFAULT_CONFIGURATION.putPath("appspaces/{appspace}/myroles","filenet.pe.rest.handlers.Roles");
                DEFAULT_CONFIGURATION.putPath("appspaces/{appspace}/roles/{roleName}","filenet.pe.rest.handlers.Role");
                DEFAULT_CONFIGURATION.putPath("appspaces/{appspace}/roles/{roleName}/attributes","filenet.pe.rest.handlers.RoleAttributes");
                
                // writable roles
                DEFAULT_CONFIGURATION.putPath("writableappspaces","filenet.pe.rest.handlers.WritableAppSpaces");
                DEFAULT_CONFIGURATION.putPath("writableappspaces/{appspace}","filenet.pe.rest.handlers.WritableAppSpace");
                DEFAULT_CONFIGURATION.putPath("writableappspaces/{appspace}/roles","filenet.pe.rest.handlers.WritableRoles");
                DEFAULT_CONFIGURATION.putPath("writableappspaces/{appspace}/roles/{roleName}","filenet.pe.rest.handlers.WritableRole");
                DEFAULT_CONFIGURATION.putPath("writableappspaces/{appspace}/roles/{roleName}/attributes","filenet.pe.rest.handlers.RoleAttributes");
                DEFAULT_CONFIGURATION.putPath("writableappspaces/{appspace}/roles/{roleName}/members","filenet.pe.rest.handlers.Members");
                

                DEFAULT_CONFIGURATION.putPath("queues/{queueName}/workbaskets/{workBasketName}","filenet.pe.rest.handlers.WorkBasket");
                DEFAULT_CONFIGURATION.putPath("queues/{queueName}/workbaskets/{workBasketName}/filters","filenet.pe.rest.handlers.WorkBasketFilters");
                DEFAULT_CONFIGURATION.putPath("queues/{queueName}/workbaskets/{workBasketName}/filters/{filterName}/attributes","filenet.pe.rest.handlers.WorkBasketFilterAttributes");
                DEFAULT_CONFIGURATION.putPath("queues/{queueName}/workbaskets/{workBasketName}/columns","filenet.pe.rest.handlers.WorkBasketColumns");
                DEFAULT_CONFIGURATION.putPath("queues/{queueName}/workbaskets/{workBasketName}/columns/{columnName}/attributes","filenet.pe.rest.handlers.WorkBasketColumnAttributes");
                DEFAULT_CONFIGURATION.putPath("queues/{queueName}/workbaskets/{workBasketName}/attributes","filenet.pe.rest.handlers.WorkBasketAttributes");
                DEFAULT_CONFIGURATION.putPath("queues/{queueName}/workbaskets/{workBasketName}/queueelements","filenet.pe.rest.handlers.QueueElements");
                DEFAULT_CONFIGURATION.putPath("queues/{queueName}/workbaskets/{workBasketName}/queueelements/count","filenet.pe.rest.handlers.QueueElementsCount");
                DEFAULT_CONFIGURATION.putPath("queues/{queueName}/stepelements/{wobID}","filenet.pe.rest.handlers.StepElement");
                DEFAULT_CONFIGURATION.putPath("currentuser","filenet.pe.rest.handlers.CurrentUser");
                
                DEFAULT_CONFIGURATION.putPath("queues/{queueName}/stepelements/{wobID}/milestones","filenet.pe.rest.handlers.Milestones");
                // tracing
                DEFAULT_CONFIGURATION.putPath("trace/classloader","filenet.pe.rest.handlers.TraceClassloader");
                // Stored as a literal, so only the exact path "trace" reaches this handler.
                DEFAULT_CONFIGURATION.putPath("trace","filenet.pe.rest.handlers.Tracer");

                DEFAULT_CONFIGURATION.putPath("securitydomains","filenet.pe.rest.handlers.SecurityDomains");
                DEFAULT_CONFIGURATION.putPath("securitydomains/{domainName}","filenet.pe.rest.handlers.Domain");
                DEFAULT_CONFIGURATION.putPath("users","filenet.pe.rest.handlers.Users2");
                DEFAULT_CONFIGURATION.putPath("groups","filenet.pe.rest.handlers.Groups2");
                
                // These patterns start with parameters, so for example "P8/RESTCP/systems" matches
                // with federation="P8" and cp="RESTCP".
                DEFAULT_CONFIGURATION.putPath("{federation}/{cp}/systems","filenet.pe.rest.handlers.Systems");
                DEFAULT_CONFIGURATION.putPath("{federation}/{cp}/tasks/query/{query}","filenet.pe.rest.handlers.TasksQuery");
                DEFAULT_CONFIGURATION.putPath("{federation}/{cp}/tasks/queries","filenet.pe.rest.handlers.TasksQueries");
                DEFAULT_CONFIGURATION.putPath("{federation}/{cp}/tasks/query/{query}/attributes","filenet.pe.rest.handlers.QueryAttributes");
                DEFAULT_CONFIGURATION.putPath("{federation}/{cp}/tasks/query/{query}/count","filenet.pe.rest.handlers.TasksQueryCount");
                DEFAULT_CONFIGURATION.putPath("{federation}/{cp}/task/actions","filenet.pe.rest.handlers.TaskActions");
                DEFAULT_CONFIGURATION.putPath("{federation}/{cp}/processApps","filenet.pe.rest.handlers.Solutions");

                // Set only after every entry is in place, so later calls return the filled table.
                bInit = true;
            }
        }

        // The same object is handed to every caller, and parse and parseFile return it directly,
        // so changing it would change the defaults for every later Configuration.
        return DEFAULT_CONFIGURATION;
    }
        
}
