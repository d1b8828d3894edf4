/*
 * Static helpers for the REST layer: formatting dates for HTTP headers, dumping header maps and
 * JSON responses as text, splitting strings while keeping quoted spans whole, extracting a
 * federation segment from a path, and converting names to and from an upper-case "BD" form. The
 * methods share no state. inspectJSONResponse builds its text with mapToString and JSONUtils.
 */
package filenet.pe.rest;

import filenet.vw.base.logging.Logger;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.SimpleTimeZone;

import org.apache.commons.json.JSONException;

public class Utils {
	protected static final Logger logger=
			Logger.getLogger( RESTConstants.LOGGER_REST_UTILS );
	
	/**
	 * Produces HTTP-date style text: English weekday and month abbreviations, unpadded day,
	 * 24-hour time and the zone name "GMT". A new SimpleDateFormat is created on each call, and
	 * the zero-offset calendar makes the output independent of the JVM default time zone.
	 */
	public static String HTTPGMTDate( Date d ) {
		String dateFormat = "EEE, d MMM yyyy HH:mm:ss z";
		SimpleDateFormat sdf = new SimpleDateFormat( dateFormat, java.util.Locale.US );
		Calendar cal = Calendar.getInstance( new SimpleTimeZone( 0,"GMT" ) );
		sdf.setCalendar( cal );
		return sdf.format( d );
	}
	
	/**
	 * Helper function to take a map and append to a buffer.
	 */
	public static void mapToString( String desc, HashMap<String, List<String>>map, StringBuffer buf ) {
		buf.append( desc ).append( "=" );
		if( map != null ) {
			Set <String>keys = map.keySet();
			// Entries follow HashMap iteration order, which is unspecified, with one entry per
			// line.
			for ( String k: keys) {
				buf.append("\n").append(k ).append( "=" ).append( Logger.asString( map.get( k )));
			}
		} else {
			buf.append("null");
		}
	}
	
	/**
	 * Helper function to take a simple string-string map and append to a buffer.
	 */
	public static void simpleMapToString( String desc, HashMap<String, String>map, StringBuffer buf ) {
		buf.append( desc ).append( "=" );
		if( map != null ) {
			Set <String>keys = map.keySet();
			for ( String k: keys) {
				buf.append("\n").append(k ).append( "=" ).append( map.get( k ));
			}
		} else {
			buf.append("null");
		}
	}
	
	public static String inspectJSONResponse( IPEResourceResponse resp ) throws IOException {
		StringBuffer buf = new StringBuffer();
		buf.append( resp.getStatus());
		buf.append( "\nHeaders:" );
		mapToString( "\nHeaders:", resp.getResponseHeaders(), buf );
		try {
			// If a JSONException is thrown, its stack trace is printed and the text gathered so
			// far is still returned.
			JSONUtils.formatJSON( JSONUtils.getJSONFromResponse( resp ), buf,0 );
		} catch (JSONException e) {
			e.printStackTrace();
		}
		buf.append("\n");
		return buf.toString();
	}
	
	public static void main( String args[] ) {
	}
	
	/**
	 * Splits source on regex, but text between "/\"" and "\"/" (or a final quote) stays in one
	 * token and loses its quotes. With regex "/", a/"b/c"/d becomes a/b<U>c/d, where U is a random
	 * marker, and splits to a, b<U>c, d; the marker is then replaced by regex, so the middle token
	 * reads b/c. A null source returns null.
	 */
	public static String[] stringSplitter(String source, String regex) {
		if (source == null) return null;
		
		String delimiter = null; 
		if (source.contains("/\"")) {
			delimiter = java.util.UUID.randomUUID().toString();
			// Draws again until the marker appears nowhere in source, so the later replacement
			// cannot alter the original text.
			while (source.indexOf(delimiter)>=0)
				delimiter = java.util.UUID.randomUUID().toString();
			StringBuffer sb = new StringBuffer(128); 
			
			String source1 = source; 
			while (source1.length()>0) {
				int iStart = source1.indexOf("/\""); 
				if (iStart >= 0) {
					sb.append(source1.substring(0,iStart+1));
					if (iStart+2 >= source1.length())
						source1 = ""; 
					else
						source1 = source1.substring(iStart+2);
					int iEnd = source1.indexOf("\"/");
					if (iEnd < 0 && !source1.endsWith("\"")) { // dangling "/\"" ?
						sb.append(source1);
						source1 = "";
						continue;
					}
					
					// Without a "\"/", the trailing quote closes the span.
					if (iEnd < 0)
						iEnd = source1.length()-1;
					
					String tk = source1.substring(0,iEnd);
					tk = tk.replaceAll("/", delimiter);
					sb.append(tk);
					
					// Skipping only the closing quote leaves the following '/' in place, so it
					// still works as a split point.
					if (iEnd+1 >= source1.length())
						source1 = "";
					else
						source1 = source1.substring(iEnd+1);
				}
				else {
					sb.append(source1);
					source1 = ""; 
				}
			}
			source = sb.toString();
		}
		
		String[] tokens = source.split(regex);

		if (delimiter != null) {
			for (int j=0; j<tokens.length; j++) 
				tokens[j]=tokens[j].replaceAll(delimiter, regex);
		}

		return tokens;
	}
	
	/**
	 * Returns the trimmed text that follows the matching prefix and one more character, up to the
	 * next '/'. Returns null when neither prefix matches. pathinfo must be non-null and longer
	 * than the prefix, or substring throws.
	 */
	public static String getFederationCP(String pathinfo) {
		String cp = null;
		
		if (pathinfo.startsWith(RESTConstants.PROP_URI_FEDERATION_ROLE)) {
			int federationLength = RESTConstants.PROP_URI_FEDERATION_ROLE.length();
		
			String pathWithCP = pathinfo.substring(federationLength+1).trim();
			// Without another "/" after the segment, for example "/p8/bpm/ICMRole/CP1", the
			// segment runs to the end.
			int cpEnd = pathWithCP.indexOf("/");
			if (cpEnd < 0) cpEnd = pathWithCP.length();
			cp = pathinfo.substring(federationLength+1, federationLength+cpEnd+1).trim();
		}
		else if (pathinfo.startsWith(RESTConstants.PROP_URI_FEDERATION_PERSONAL)) {
			int federationLength = RESTConstants.PROP_URI_FEDERATION_PERSONAL.length();
			
			String pathWithCP = pathinfo.substring(federationLength+1).trim();
			int cpEnd = pathWithCP.indexOf("/");
			if (cpEnd < 0) cpEnd = pathWithCP.length();
			cp = pathinfo.substring(federationLength+1, federationLength+cpEnd+1).trim();
		}
		
		return cp;
	}
	
	/**
	 * Keeps case information in an all-caps form: after "BD", upper-case letters and '_' get a '_'
	 * in front, lower-case letters are upper-cased, and other characters are copied. For example,
	 * "myName" gives "BDMY_NAME" and "a_b" gives "BDA__B".
	 */
	public static String toBPDFormat(String inString) {
		StringBuffer buffer = new StringBuffer("BD");
		
		if (inString == null)
			return null;
		
		for (int i=0; i<inString.length(); i++) {
			char ch = inString.charAt(i);
			if (Character.isLetter(ch) && Character.isUpperCase(ch) || ch == '_') {
				buffer.append("_");
				buffer.append(ch);
			}
			else if (Character.isLetter(ch) && Character.isLowerCase(ch)) {
				buffer.append(Character.toUpperCase(ch));				
			}
			else {
				buffer.append(ch);
			}
		}
		return buffer.toString();
		
	}
	/**
	 * Reverses toBPDFormat: a '_' means the next character is copied as is, and other capitals are
	 * lower-cased, so "BDMY_NAME" gives "myName". Input without the prefix is returned unchanged,
	 * and a final lone '_' is kept.
	 */
	public static String fromBPDFormat(String inString) {
		StringBuffer buffer = new StringBuffer();
		if (inString == null)
			return null;
		
		if (inString.startsWith("BD")) {
			int len = inString.length();
			for (int i=2; i<len; i++) {
				char ch = inString.charAt(i);
				if (ch == '_' && i<len-1) {
					++i;
					buffer.append(inString.charAt(i));									
				}
				else if (Character.isLetter(ch) && Character.isUpperCase(ch)) {
					buffer.append(Character.toLowerCase(ch));					
				}
				else {
					buffer.append(ch);
				}
			}
		}
		else
			return inString;
		
		return buffer.toString();
	}
	

}
