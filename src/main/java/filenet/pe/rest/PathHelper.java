/*
 * Records the outcome of matching a request path to a route: the handler class name, the path
 * text, and the values bound to {name} placeholder segments. The constructor pairs path specs with
 * path values by position, and getParameter looks up those bindings.
 */
package filenet.pe.rest;

import java.util.HashMap;
import java.util.Set;

public class PathHelper {

    private String handlerClass;
    private HashMap<String, String> values = null;
    private String pathInfo = null;
    /**
     * Caches the toString text, which is safe to reuse because the fields are set only in the
     * constructor.
     */
    private String m_desc = null;

    public String toString() {
        if (m_desc == null) {
            StringBuffer buf = new StringBuffer();
            buf.append("PathHelper=").append(pathInfo).append(",").append(handlerClass);
            if (values != null) {
                buf.append(", values=[");
                Set<String> keys = values.keySet();
                for (String k : keys) {
                    buf.append(k).append("=").append(values.get(k)).append(",");
                }
                buf.append("]");
            }

            m_desc = buf.toString();
        }
        return m_desc;
    }

    /**
     * Example: specs [queues,{queueName}] with values [queues,Inbox] store queueName=Inbox;
     * literal segments are skipped, and pathValues must be at least as long as pathSpecs.
     */
    public PathHelper(String[] pathSpecs, String[] pathValues, String handlerClass, String pathInfo) {
        super();
        this.handlerClass = handlerClass;
        this.pathInfo = pathInfo;
        // If either array is null, values stays null and getParameter returns null for every key.
        if (pathSpecs != null && pathValues != null) {
            values = new HashMap<String, String>(2);
            int nTokens = pathSpecs.length;
            for (int i = 0; i < nTokens; i++) {
                String spec = pathSpecs[i].trim();
                // Specs are trimmed but values are not, and a repeated placeholder name keeps its
                // last value.
                if (spec.startsWith("{") && spec.endsWith("}")) {
                    values.put(spec.substring(1, spec.length() - 1), pathValues[i]);
                }
            } // end-for.
        }
    }

    /**
     * @return Returns the handlerClass.
     */
    public String getHandlerClass() {
        return handlerClass;
    }

    /** Getter method.
     *  Returns  pathInfo.
     */
    public String getPathInfo() {
        return pathInfo;
    }

    /**
     *
     * @param key
     * @return null if the key can't be found or the value of the key if found.
     */
    public String getParameter(String key) {
        if (values == null) {
            return null;
        } else {
            return values.get(key);
        }
    }

}
