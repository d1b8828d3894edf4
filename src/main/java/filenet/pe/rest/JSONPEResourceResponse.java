/*
 * Sends a handler's result as JSON, holding an object or array and writing it to a buffer or
 * stream. The constructors choose the status, and checkStatus adds the JSON Content-Type only for
 * 200 responses that have content.
 */
package filenet.pe.rest;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.json.JSONArray;
import org.apache.commons.json.JSONArtifact;
import org.apache.commons.json.JSONException;
import org.apache.commons.json.JSONObject;

/**
 *  Implementation of IPEResourceResponse that uses JSON to write responses
 *
 */

public class JSONPEResourceResponse extends PEResourceResponse
{
    private JSONArtifact jsonObj = null;
    
    public JSONPEResourceResponse(int scCode, JSONObject jsonObj)
    {
        setStatus(scCode);
        this.jsonObj = jsonObj;
        // Runs after the status is set, because the header depends on it.
        checkStatus();
    }
    
    public JSONPEResourceResponse(JSONArtifact jsonObj)
    {
        this.jsonObj = jsonObj; // may be null
        // No status is set here, so the header depends on the status PEResourceResponse starts
        // with.
        checkStatus();
    }

    public JSONPEResourceResponse()
    {
        // no content
        setStatus(HttpServletResponse.SC_NO_CONTENT);
    }
    
    // Sets Content-Type if there is a response.
    private void checkStatus()
    {
        if ( getStatus() == HttpServletResponse.SC_OK && jsonObj != null )
            putHeader("Content-Type", "application/json;charset=UTF-8", false);
    }
    
    public void write(StringBuffer out) throws IOException, JSONException
    {
        if ( jsonObj == null ) return;
        // Nothing is appended when there is no content.
        out.append(jsonObj.write());
    }
    
    public void write(OutputStream os) throws IOException, JSONException
    {
        if ( jsonObj == null ) return;
        if ( jsonObj instanceof JSONArray )
        {  // top level arrays are written from their string form
            // Arrays are written from their text in the default encoding, and closing the buffered
            // stream flushes it and also closes os.
            StringBuilder sb = new StringBuilder(jsonObj.write());
            BufferedOutputStream bos = new BufferedOutputStream(os);
           bos.write(sb.toString().getBytes(RESTConstants.DEFAULT_ENCODING));
           bos.close();
        }
        else
            jsonObj.write(os);
        
    }

} // JSONPEResourceResponse
