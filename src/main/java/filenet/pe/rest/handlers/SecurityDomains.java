/*
 * Serves a GET listing the security domains visible to the session as a JSON array of objects
 * holding a display name and a domain name, ordered by each domain's toString text.
 * createOnGetJSONResponse sorts a copy of the names and then, for each distinct name, scans the
 * original array to emit every domain with that text. It sets no ETag and has no conditional
 * handling.
 */
package filenet.pe.rest.handlers;

import filenet.pe.rest.IPEResourceHandler;
import filenet.pe.rest.IPEResourceResponse;
import filenet.pe.rest.JSONPEResourceResponse;
import filenet.pe.rest.PEResourceRequest;
import filenet.pe.rest.RESTConstants;
import filenet.vw.api.VWSecurityDomain;
import filenet.vw.api.VWSession;
import filenet.vw.base.logging.Logger;

import java.util.Arrays;

import org.apache.commons.json.JSONArray;
import org.apache.commons.json.JSONObject;

public class SecurityDomains extends BaseHandler implements IPEResourceHandler {

	protected static final Logger logger = Logger.getLogger(RESTConstants.LOGGER_REST_HANDLER);
	protected static final String m_className = "SecurityDomains";

	public IPEResourceResponse onGet(PEResourceRequest peResReq, VWSession session) throws Exception {
		String m_method = "onGet:" + peResReq.getRequestId();

		logger.entering(m_className, m_method);
		try {
			VWSecurityDomain[] domains = session.fetchSecurityDomains();
			return createOnGetJSONResponse(peResReq, domains);
		}  finally {
			logger.exiting(m_className, m_method);
		}
	}

	private JSONPEResourceResponse createOnGetJSONResponse(PEResourceRequest peResReq, VWSecurityDomain[] domains) throws Exception {
		JSONArray result = new JSONArray();
		// A null array counts as zero domains, so the response is an empty array.
		int count = domains == null ? 0 : domains.length;
		String[] name = new String[count];;
		for (int n = 0; n < count; n++) {
			name[n] = domains[n].toString();
		}
		// Only the copied names are sorted. The inner loop reads domains in their returned order,
		// so two domains with equal text are emitted in that order.
		Arrays.sort(name);
		for (int j = 0; j < count; j++) {
			// a name shared by k domains is matched once, so each of them is emitted once
			if (j > 0 && name[j].equals(name[j - 1])) continue;
			for (int i = 0; i < count; i++) {
				// Each sorted name is matched against every domain, so n domains cost n*n
				// comparisons.
				if (name[j].compareTo(domains[i].toString()) == 0) {
					JSONObject item = new JSONObject();
					item.put("name", domains[i].toString());
					item.put("dn", domains[i].getDomainName());
					result.add(item);
				}
			}
		}
		return new JSONPEResourceResponse(result);
	}
}
