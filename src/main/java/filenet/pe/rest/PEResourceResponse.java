/*
 * Holds the status code, 200 unless changed, and a map from header name to a list of values for
 * one REST reply. Construction preloads no-cache headers and an Expires header set to the current
 * time. The write methods do nothing here, so subclasses such as TextPEResourceResponse supply the
 * body.
 */
package filenet.pe.rest;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.json.JSONException;

public class PEResourceResponse implements IPEResourceResponse {
    /**
     * Keys are case-sensitive, so "Content-Type" and "content-type" become separate entries.
     */
    private HashMap<String, List<String>> responseHeaders = new HashMap<String, List<String>>(2);
    private int scCode = HttpServletResponse.SC_OK;

    public PEResourceResponse() {
        putHeader("Pragma", "no-cache", false);
        putHeader("Cache-Control", "no-cache", false);
        putHeader("Expires", Utils.HTTPGMTDate(new Date()), false);
    }

    public int getStatus() {
        return scCode;
    }

    public void setStatus(int scCode) {
        this.scCode = scCode;
    }

    public HashMap<String, List<String>> getResponseHeaders() {
        return responseHeaders;
    }

    /**
     * With append false, any existing list is replaced by a new one-element list; for example
     * ("Vary","A",false), ("Vary","B",true), ("Vary","C",false) ends as [C] after passing through
     * [A,B].
     */
    public void putHeader(String headerName, String headerValue, boolean append) {
        List<String> headerList = null;
        if (append) {
            headerList = responseHeaders.get(headerName);
        } // end-if
        if (headerList == null) {
            headerList = new ArrayList<String>(1);
            responseHeaders.put(headerName, headerList);
        } // end-if
        headerList.add(headerValue);
    }

    public List<String> getHeader(String headerName) {
        return responseHeaders.get(headerName);
    }

    /**
     * Gets a single response header.
     */
    public String getHeaderFirstValue(String headerName) {
        // Returns null when the header is absent; every list that putHeader creates holds at least
        // one value.
        List<String> vals = responseHeaders.get(headerName);
        if (vals != null)
            return vals.get(0);
        else
            return null;
    }

    /**
     * No body is produced at this level; only the status and headers carry information.
     */
    public void write(StringBuffer buf) throws IOException, JSONException {
        // DUMMY
    }

    public void write(OutputStream outStream) throws IOException, JSONException {
        // DUMMY
    }


}
