/*
 * Lists the session's application spaces as a JSON object keyed by authored name. Each entry gives
 * the name, the description and a URI to the single-space resource under "writableappspaces/".
 * onGet fetches the spaces, and createOnGetJSONResponse puts the entries in sorted authored-name
 * order. The other overrides only call the BaseHandler versions.
 */
package filenet.pe.rest.handlers;

import filenet.pe.rest.IPEResourceHandler;
import filenet.pe.rest.IPEResourceResponse;
import filenet.pe.rest.JSONPEResourceResponse;
import filenet.pe.rest.PEResourceRequest;
import filenet.pe.rest.RESTConstants;
import filenet.vw.api.VWApplicationSpace;
import filenet.vw.api.VWAttributeInfo;
import filenet.vw.api.VWException;
import filenet.vw.api.VWSession;
import filenet.vw.base.logging.Logger;

import java.util.Arrays;

import org.apache.commons.json.JSONException;
import org.apache.commons.json.JSONObject;

public class WritableAppSpaces extends BaseHandler implements IPEResourceHandler 
{
	protected static final Logger logger   = Logger.getLogger(RESTConstants.LOGGER_REST_HANDLER);
	protected final static String m_className = "WritableAppSpaces";
	
	@Override
	protected JSONObject convertToJSONArray(VWAttributeInfo info) throws VWException, JSONException
	{
		return super.convertToJSONArray(info);
	}

	@Override
	protected JSONPEResourceResponse createNotModifiedResponse()
	{
		return super.createNotModifiedResponse();
	}

	@Override
	public IPEResourceResponse onDelete(PEResourceRequest peResReq, VWSession vwSession) throws Exception
	{
		return super.onDelete(peResReq, vwSession);
	}

	@Override
	public IPEResourceResponse onGet(PEResourceRequest peResReq, VWSession vwSession) throws Exception 
	{
		String m_method = "onGet:" + peResReq.getRequestId();
		logger.entering(m_className, m_method);

		VWApplicationSpace[] appSpaces = vwSession.fetchApplicationSpaces(0);
		// Create response
		return createOnGetJSONResponse(peResReq, appSpaces);
	}

	@Override
	public IPEResourceResponse onPost(PEResourceRequest peResReq, VWSession vwSession) throws Exception
	{
		return super.onPost(peResReq, vwSession);
	}

	@Override
	public IPEResourceResponse onPut(PEResourceRequest peResReq, VWSession vwSession) throws Exception
	{
		return super.onPut(peResReq, vwSession);
	}
	
	@SuppressWarnings("unchecked")
	private JSONPEResourceResponse createOnGetJSONResponse(PEResourceRequest peResReq, VWApplicationSpace[] writableAppSpaces) throws Exception 
	{
		JSONObject result = new JSONObject();
		if(writableAppSpaces != null)
		{
			int count = writableAppSpaces.length;
			String[] name = new String[count];
			//Saved the name into local name array and sorted.
			for(int n=0; n<count; n++)
			{
				name[n] = writableAppSpaces[n].getAuthoredName();
			}
			// Sorting uses natural String order, so it is case-sensitive. A null authored name
			// makes the sort throw NullPointerException.
			Arrays.sort(name);
			//Sorted the json object according to the sorted local name array;
			for(int j=0; j<count; j++)
			{	
				// For each sorted name, every space is scanned and each one whose authored name is
				// equal gets added. For example, authored names ["B","A"] sort to ["A","B"]; j=0
				// matches index 1 and j=1 matches index 0. The cost grows with the square of the
				// count.
				for(int i=0; i<count; i++)
				{
					if(name[j].compareTo(writableAppSpaces[i].getAuthoredName()) == 0)
					{
						JSONObject item = new JSONObject();
						item.put("name", writableAppSpaces[i].getName());
						item.put("description", writableAppSpaces[i].getDescription());
						// build appspace URI
						String appspaceUri = "writableappspaces" + "/" + peUtils.encode(writableAppSpaces[i].getName());
						item.put("appspace", buildURI(peResReq,appspaceUri));
						// The key is the authored name, while the "name" inside the item and the
						// URI use getName.
						result.put(name[j], item);
	
					}
				}
			}						
		}
		// A null array from the session gives an empty JSON object.
		return new JSONPEResourceResponse(result);
	}
}
