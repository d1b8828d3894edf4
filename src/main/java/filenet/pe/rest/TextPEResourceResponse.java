/*
 * Builds a text reply: the constructor encodes the string once as UTF-8 and sets Content-Type
 * (text/plain when none is given), Content-Length and status 200. A null text instead gives status
 * 204 with only the inherited cache headers. The write methods then emit the string or the
 * prepared bytes.
 */
package filenet.pe.rest;

import filenet.vw.base.StringUtils;

import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.http.HttpServletResponse;

public class TextPEResourceResponse extends PEResourceResponse {
    private String text;
    private byte[] bText;

    public TextPEResourceResponse(final String text, final String contentType) {
        this.text = text;

        // in case there is no Text - we would send a plain
        // Success response.
        if (text != null) {
            bText = text.getBytes(StringUtils.CHARSET_UTF8);
            putHeader("Content-Type", 
                    contentType == null ? 
                    "text/plain"
                    : contentType,
                    false);
            // The length counts UTF-8 bytes, not characters; "héllo" has 5 characters but yields 6
            // bytes.
            putHeader("Content-Length", Integer.toString(bText.length), false);
            this.setStatus(HttpServletResponse.SC_OK);
        } else {
            this.setStatus(HttpServletResponse.SC_NO_CONTENT);
        } // end-if
    }

    public void write(StringBuffer buf) throws IOException {
        if (text == null)
            return;
        buf.append(text);
    }

    public void write(OutputStream outStream) throws IOException {
        if (text == null)
            return;
        // The bytes written are the same array that Content-Length was computed from, so the
        // header matches the body.
        outStream.write(bText);
    }


}
