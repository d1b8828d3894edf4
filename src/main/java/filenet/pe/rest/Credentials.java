/*
 * Holds a user name and password together with the matching HTTP Basic Authorization header, built
 * in either direction. One constructor decodes the header, and the other encodes it from a name
 * and password.
 */
package filenet.pe.rest;

import filenet.vw.base.util.Base64;

import java.io.UnsupportedEncodingException;

public class Credentials
{
    public String name;
    public String pw;
    public String authHeader; // Basic base64Encoded( user:pw )

    public Credentials(String authHeader) throws UnsupportedEncodingException
    {
        // The prefix check is case-sensitive, and the header is split on single spaces, so the
        // encoded part must be the second token.
        if ( authHeader == null || !authHeader.startsWith("Basic") ) throw new IllegalArgumentException(authHeader);
        this.authHeader = authHeader;
        String [] tokens = authHeader.split(" ");
        if( tokens.length > 1 )
        {
            String s = new String(Base64.decode(tokens[1]),RESTConstants.DEFAULT_ENCODING);
            // Only the first colon splits the text, so "u:a:b" gives name "u" and pw "a:b".
            int delimIndex = s.indexOf(':');
            if ( delimIndex == -1 ) throw new IllegalArgumentException("Invalid header");
            this.name = s.substring(0,delimIndex);
            this.pw = s.substring(delimIndex+1);
        }
        else throw new IllegalArgumentException(authHeader);
    }
    
    public Credentials(String name, String pw) throws UnsupportedEncodingException
    {
        this.name = name;
        this.pw   = pw;
        String s = name + ":"+pw;
        this.authHeader = "Basic "+Base64.encode(s.getBytes(RESTConstants.DEFAULT_ENCODING));
    }
    public static void main(String[] args)
    {
        int nArgs = args == null ? 0 : args.length;
        // Needs a name and a password, otherwise it prints nothing.
        if ( nArgs < 2 ) return;
        try {
            Credentials c = new Credentials(args[0],args[1]);
            System.out.println("Authorization : "+c.authHeader);
        } catch (Exception e) { e.printStackTrace(); }
    }
}
