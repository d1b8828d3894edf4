package filenet.pe.rest;

import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.json.JSONException;

/**
 * A resource or snippet of a resource associated with a response to a request
 *
 */
public interface IPEResourceResponse
{
    public int getStatus();
    
    public void setStatus(int newCode);
    
    /**
     * Return currently specified HTTP response headers
     * @return responseHeaders
     */
    public HashMap<String, List<String>> getResponseHeaders();
    
    /**
     *  Add a header to the response.
     * @param name
     * @param value
     * @param bAppend - if true a new value is appended to the list.
     * 
     *
     */

    public void putHeader(String name, String value, boolean bAppend );

    /**
     * Return all values for the given HTTP response header.
     * 
     * @param name of the reponse header
     * @return full list of header values, or null if no values are found
     * 
     */
    public List<String> getHeader(String name);
    
    /**
     * Return the first value of the given name.
     * 
     * @param name of the reponse header
     * @return First response value of matching header, or null if not found.
     * 
     */
    public String getHeaderFirstValue(String name);
        
    /**
     * write the entire contents of this resource ( or resource
     * snippet ) to the output buffer.
     *
     * @param out
     * @throws IOException
     * @throws JSONException
     */
    public void write(StringBuffer out) throws IOException, JSONException;

    /**
     * Write the entire contents of the resource ( or resource
     * snippet ) to the output stream.
     * @param os
     * @throws IOException
     * @throws JSONException
     */
    public void write(OutputStream os) throws IOException, JSONException;
    
    

}
