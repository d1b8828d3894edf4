// Stand-in for the JSON library's org.apache.commons.json.JSONException.
package org.apache.commons.json;

public class JSONException extends Exception
{
	private static final long serialVersionUID = 1L;

	JSONException(Throwable cause)
	{
		super(cause.getMessage(), cause);
	}
}
