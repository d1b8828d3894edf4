package filenet.pe.rest;

import filenet.vw.api.VWSession;

/**
 *  This is the interface for classes that may be assigned to handle 
 *  REST requests.
 *  
 *  Custom resource handlers may be configured on a url path basis via
 *  the P8BPMRESTConfig.xml file.
 * 
 *   <P8BPMREST>
 *      <PROP_VERSION_PATH value="/p8/bpm/v1/" />
 *      <connection.point value="WSCP" />
 *      <resource.handler path="currentuser" className="filenet.pe.rest.handlers.CurrentUser" />
 *      ...
 * 
 *   The path is mapped directly to a class that implements this interface.
 *   
 *   Default configuration implements all default REST resource handlers, including
 *   appspace role management.
 *   
 *   If you want to reassign a built in handler you must define it explicitly.
 *
 */

public interface IPEResourceHandler
{
    public IPEResourceResponse onGet(PEResourceRequest request, VWSession session) throws Exception;
    
    public IPEResourceResponse onPost(PEResourceRequest request, VWSession session) throws Exception;
    
    public IPEResourceResponse onPut(PEResourceRequest request, VWSession session) throws Exception;
    
    public IPEResourceResponse onDelete(PEResourceRequest request, VWSession session) throws Exception;
    
    
} // IPEResourceHandler
