/*
 * Answers a GET for one work class named in the request path. With wf=true it returns the workflow
 * definition as XML text. Otherwise it creates a new workflow step element, converts it to JSON
 * and adds the launch step processor info. For POE requests it also adds a POE-Links header to the
 * roster/work class/work object resource. Server errors from step creation are mapped to REST or
 * VW exceptions, and entry and exit are logged around all of this except the missing-name check.
 */
package filenet.pe.rest.handlers;

import filenet.pe.rest.HTTPException;
import filenet.pe.rest.IPEResourceHandler;
import filenet.pe.rest.IPEResourceResponse;
import filenet.pe.rest.JSONPEResourceResponse;
import filenet.pe.rest.PEResourceRequest;
import filenet.pe.rest.RESTConstants;
import filenet.pe.rest.TextPEResourceResponse;
import filenet.pe.rest.VWRESTException;
import filenet.pe.rest.VWRESTExceptionType;
import filenet.vw.api.VWClassFactory;
import filenet.vw.api.VWException;
import filenet.vw.api.VWServerException;
import filenet.vw.api.VWSession;
import filenet.vw.api.VWStepElement;
import filenet.vw.api.VWStepProcessorInfo;
import filenet.vw.api.VWWorkflowDefinition;
import filenet.vw.base.VWString;
import filenet.vw.base.logging.Logger;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.json.JSONObject;

public class AWorkClass extends BaseHandler implements IPEResourceHandler 
{
	private static final Logger logger = Logger.getLogger( RESTConstants.LOGGER_REST_HANDLER );
	
	protected final static String m_className = "AWorkClasses";

	

	private IPEResourceResponse generateWF(PEResourceRequest peResReq, VWSession session, String wcName) throws VWException
	{
		// The definition for the named work class is serialized into the buffer by toXML and sent
		// back as a text response rather than JSON.
		VWWorkflowDefinition vwwfd = session.fetchWorkflowDefinition(-1, wcName, false);
		final StringBuffer buf = new StringBuffer();
		vwwfd.toXML(buf);
		
		return new TextPEResourceResponse(buf.toString(), null);
	}
	
	private static String WCNAME_NULL = 
	new VWString ("pe.rest.workclass.nulLWC", 
	"No workclass name was given.").toString();

    /**
	 * @see filenet.pe.rest.IPEResourceHandler#onGet(filenet.pe.rest.PEResourceRequest, filenet.vw.api.VWSession)
	 */
    @Override
    public IPEResourceResponse onGet(PEResourceRequest peResReq, VWSession session)
		throws Exception
	{
		
		String requestId = peResReq.getRequestId();
		String wcName = peResReq.getPathHelper().getParameter(RESTConstants.PATHINFO_WORKCLASSNAME);
		// A missing name fails with 404 before logger.entering runs, so no entering/exiting pair
		// is logged for this case.
		if (wcName == null)
		{
			throw new HTTPException(HttpServletResponse.SC_NOT_FOUND, WCNAME_NULL);
		}
		
		// The method tag carries both the work class name and request id so the entering and
		// exiting log lines of one request can be matched.
		final String m_method = "onGet:" + wcName + ":" + requestId;
		logger.entering(m_className, m_method);
		try 
		{
			// returns the XML representation of the workflow
			boolean isWF = Boolean.parseBoolean(peResReq.getRequestParamOne("wf", "false"));
			// The wf branch returns before any step element is created; the finally block still
			// logs the exit.
			if (isWF)
			{
				return generateWF(peResReq, session, wcName);
			}
			
			// The POE parameter name is matched ignoring case, but only the exact value "1"
			// enables it; absent means "0".
			boolean isPOE = peResReq.getRequestParamOneIgnoreCase("POE", "0").equals("1");
			
			VWStepElement step = null;
			
			try {
				// POE requests go through VWClassFactory.createWorkflow4REST, all others through
				// session.createWorkflow; the POE flag is reused below to decide on the link
				// header.
				step = 	isPOE ? VWClassFactory.createWorkflow4REST(session, wcName): session.createWorkflow(wcName);
			}
			catch (VWServerException se)
			{
				// Only this server tuple is replaced, by a VWException carrying an event-logging
				// message with the original as cause; any other server error is rethrown unchanged
				// and reaches the outer catch.
				if (se.getTuple().longValue() == -717094910L) 
				{
					// create a new error message
					VWException et = new VWException("filenet.pe.rest.ServerConfiguration.NoCreateOrTerminateEventsLogged", "Unable to finish the command. No Create or Terminate Events Logging options were set." );
					et.setCause( se );
					
					throw et;
				}
				// rethrow
				throw se;
			}
			
			JSONObject resJSON = peUtils.VWStepElement2JSON(step, true, peResReq);
			
			// The launch step processor is fetched for the same work class and nested under the
			// JSON_STEPPROCESSOR key of the step JSON.
			VWStepProcessorInfo vwspi = session.fetchLaunchStepProcessor(wcName);
			resJSON.put(RESTConstants.JSON_STEPPROCESSOR, peUtils.VWStepProcessInfo2JSON(vwspi));
			
			final JSONPEResourceResponse res = new JSONPEResourceResponse(resJSON);

			if (isPOE)
			{
				String rosterName = step.getRosterName();
				// A step with no roster name falls back to "DefaultRoster" so the link always has
				// a roster segment.
				if (rosterName == null)
				{
					rosterName = "DefaultRoster";
				}
				String wobID    = step.getWorkObjectNumber();
				// The work object number is required to build the link, so a null number fails the
				// request instead of producing a partial URI.
				if( wobID == null )
					throw new VWException(
						"filenet.pe.rest.handlers.aWorkclass.wobIdNull", 
						"Server failed to generate a work object for {0}.", wcName );
				// Each segment is encoded separately, e.g. roster R1, class WC, work object W9
				// give "rosters/R1/wc/WC/wob/W9", then buildURI prefixes it according to the
				// configured URI form.
				String headerValue = buildURI(peResReq, 
					"rosters/" + peUtils.encode(rosterName) + "/wc/" + peUtils.encode(wcName) + "/wob/" + peUtils.encode(wobID) );
				// set second param "fullURI" to false, since it has already been added once.
				res.putHeader("POE-Links", headerValue, false);
			}
			return res;
		}
		catch( VWException e)
		{
			// Every VWException raised in the try lands here, including those built above; the
			// invalid work class tuple becomes a VWRESTException naming wcName, and anything else
			// is logged and wrapped in a new VWException.
			if (e instanceof VWServerException && ((VWServerException) e).getTuple().longValue() == -714276763L ) // INVALID_WORKCLASS
			{
				logger.info("tuple " + ((VWServerException) e).getTuple());
				throw new VWRESTException(VWRESTExceptionType.ST_AWORKCLASS, VWRESTExceptionType.ERR_INVALID_WORKCLASS, e, new Object[]{wcName});
			}
			logger.info("AWorkClass GET e "+e.toString() + " " + e.getClass());
			throw new VWException(e);
		}
		finally
		{
			logger.exiting(m_className, m_method);
		}

		
	}
}
