/*
 * Answers GET requests from members of SysAdminG with a plain-text diagnostic report whose
 * sections are switched on by query parameters: help, system info, the audit log, RPC timing
 * statistics, the audit buffer size, clearing the audit log, and configuration with client info.
 * The sections are checked in a fixed order and all appended to one StringBuffer, so a single
 * request can combine them. For example, viewaudit=true&clearaudit=true shows the log before it is
 * cleared. DELETE, POST and PUT throw NotAllowedException.
 */
package filenet.pe.rest.handlers;

import filenet.pe.ejb.client.ClientInfoUtilities;
import filenet.pe.rest.AuditTrail;
import filenet.pe.rest.IPEResourceHandler;
import filenet.pe.rest.IPEResourceResponse;
import filenet.pe.rest.NotAllowedException;
import filenet.pe.rest.PEResourceRequest;
import filenet.pe.rest.RESTConstants;
import filenet.pe.rest.TextPEResourceResponse;
import filenet.vw.api.VWSession;
import filenet.vw.base.logging.Logger;

public class Tracer
	implements
	IPEResourceHandler
{
	protected final static Logger logger = Logger.getLogger(RESTConstants.LOGGER_REST_HANDLER);

	protected final static String m_className = "Tracer";

	public Tracer()
	{
		// empty
	}

	@Override
	public IPEResourceResponse onDelete(PEResourceRequest resourceRequest, VWSession vwSession)
		throws Exception
	{
		throw new NotAllowedException();
	}

	@Override
  public IPEResourceResponse onGet(PEResourceRequest resourceRequest, VWSession vwSession)
          throws Exception
  {
    // NOTE: Don't audit trace.
    AuditTrail.cancel();

    if (!vwSession.isMemberOfGroup("SysAdminG"))
            throw new NotAllowedException();

    String m_method = "onGet:" + resourceRequest.getRequestId();

    String s;
    StringBuffer rBuf = new StringBuffer();

    // Boolean.parseBoolean is true only for the text "true", ignoring case, so values such as "1"
    // or "yes" leave a section off.
    if (Boolean.parseBoolean(resourceRequest.getRequestParamOne("help", "false")))
    {
      rBuf.append("HELP:  GET /trace?config=true&request=true&viewaudit=true&auditsize=#&clearaudit=true&stats=true&resetStats=true&systeminfo=true\n");
    }

    if (Boolean.parseBoolean(resourceRequest.getRequestParamOne("systeminfo", "false")))
    {
      rBuf.append("\nSystemInfo:\n");
      rBuf.append(Logger.traceSystem());
      rBuf.append("========================\n");
    }

    if (Boolean.parseBoolean(resourceRequest.getRequestParamOne("viewaudit", "false")))
    {
      rBuf.append("\nAUDIT LOG:\n");
      AuditTrail.DumpBuffer(rBuf);
    }

    // Statistics are appended before resetStats is handled, so stats=true&resetStats=true reports
    // the current timings and then resets them.
    if (Boolean.parseBoolean(resourceRequest.getRequestParamOne("stats", "false")))
      ClientInfoUtilities.AppendRPCTimingInfo(rBuf);

    if (Boolean.parseBoolean(resourceRequest.getRequestParamOne("resetStats", "false")))
      ClientInfoUtilities.ResetRPCTimingInfo();

    // The raw auditsize text is echoed even when it is not a number. A value that Integer.parseInt
    // rejects, such as "abc", is shown but changes nothing, because any Throwable from parsing or
    // from SetBufferSize is swallowed.
    s = resourceRequest.getRequestParamOne("auditsize", null);
    if (s!= null)
    {
      rBuf.append("\nAUDIT SIZE:\n").append(s);
      try
      {
        AuditTrail.SetBufferSize(Integer.parseInt(s));
      } catch (Throwable t) { /* ignore invalid sizes */ }
    }

    if (Boolean.parseBoolean(resourceRequest.getRequestParamOne("clearaudit", "false")))
    {
      rBuf.append("\nCLEAR AUDIT LOG:\n");
      AuditTrail.ClearBuffer();
    }

    if (Boolean.parseBoolean(resourceRequest.getRequestParamOne("config", "false")))
    {
      s = resourceRequest.getConfiguration().toString();
      // The configuration text is also written to the finest log level, under a method name that
      // carries the request id.
      logger.finest(m_className, m_method, s);
      rBuf.append("\nCONFIG:\n").append(s);
      rBuf.append("-------------------------\n");

      rBuf.append("\nClientInfo:\n");
      rBuf.append(ClientInfoUtilities.GetClientInfo());
    }

    if (Boolean.parseBoolean(resourceRequest.getRequestParamOne("request", "false")))
    {
      rBuf.append("\nTODO...\n");
    }

    // A null content type is passed here, whereas TraceClassloader passes text/html.
    return new TextPEResourceResponse(rBuf.toString(), null);
  }

	@Override
	public IPEResourceResponse onPost(PEResourceRequest resourceRequest, VWSession vwSession)
		throws Exception
	{
		throw new NotAllowedException();
	}

	@Override
	public IPEResourceResponse onPut(PEResourceRequest resourceRequest, VWSession vwSession)
		throws Exception
	{
		throw new NotAllowedException();
	}
}
