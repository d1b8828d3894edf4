// Stand-in for the JSON library's org.apache.commons.json.JSONArtifact: what JSONObject and JSONArray share.
package org.apache.commons.json;

import java.io.OutputStream;

public interface JSONArtifact
{
	String write() throws JSONException;

	OutputStream write(OutputStream os) throws JSONException;
}
