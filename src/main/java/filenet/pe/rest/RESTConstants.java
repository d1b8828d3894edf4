/*
 * Holds the string constants shared across the REST layer. They cover configuration file and
 * property names with defaults, URL prefixes, query parameter names and action verbs, path
 * placeholder names, session attribute keys, JSON field names, logger names and the text encoding.
 */
package filenet.pe.rest;

public class RESTConstants {
    /**
     * Name of the configuration file, the property that names the configuration, and the file's
     * root element.
     */
    public static final String CONFIG_FILENAME = "P8BPMRESTConfig.xml";  //$NON-NLS-1$
    public static final String CONFIG_RESTPROPERTY = "filenet.pe.rest.Configuration";  //$NON-NLS-1$
    public static final String CONFIG_ROOTNODE = "P8BPMREST";  //$NON-NLS-1$
    /**
     * Configuration key read by PEResourceRequest.formulatePathHelper to obtain the URL prefix
     * that a versioned request must start with.
     */
    public static final String PROP_VERSION_PATH="version.path";  //$NON-NLS-1$
    public static final String PROP_CEURI="filenet.pe.bootstrap.ceuri";  //$NON-NLS-1$
    public static final String PROP_CONNECTION_POINT="connection.point";  //$NON-NLS-1$
    public static final String PROP_URI_FORM="uriform";  //$NON-NLS-1$
    public static final String PROP_RESOURCE_HANDLER="resource.handler";  //$NON-NLS-1$
    public static final String PROP_STANDALONE="standalone";  //$NON-NLS-1$
    /**
     * Because this ends in a slash, stripping it from "/p8/bpm/v1/queues" leaves "queues", with no
     * leading slash.
     */
    public static final String PROP_VERSION_PATH_DEFAULT="/p8/bpm/v1/";  //$NON-NLS-1$
    public static final String PROP_URI_FORM_DEFAULT="minimum";  //$NON-NLS-1$
    /**
     * Both federation prefixes begin with "/p8/bpm/ICM", which is the shorter prefix
     * formulatePathHelper checks before testing for either of them.
     */
    public static final String PROP_URI_FEDERATION_ROLE="/p8/bpm/ICMRole";  //$NON-NLS-1$
    public static final String PROP_URI_FEDERATION_PERSONAL="/p8/bpm/ICMPersonal";  //$NON-NLS-1$
    /**
     * Names of query or form parameters, read through the parameter map that PEResourceRequest
     * builds from the request.
     */
    public static final String PARAM_CP="cp";  //$NON-NLS-1$
    public static final String PARAM_TENANT_ID="tenantId";  //$NON-NLS-1$
    public static final String PARAM_FILTERS = "filters";  //$NON-NLS-1$
    public static final String PARAM_FILTERVERSION = "fv";  //$NON-NLS-1$
    public static final String PARAM_LASTRECORD = "lastRecord";  //$NON-NLS-1$
    public static final String PARAM_PAGESIZE = "pageSize";  //$NON-NLS-1$
    public static final String PARAM_ORDERBY = "orderBy";  //$NON-NLS-1$
    public static final String PARAM_QUERYFLAGS = "queryFlags";  //$NON-NLS-1$
    public static final String PARAM_ACTION = "action";  //$NON-NLS-1$
    public static final String PARAM_RESPONSECONTENT = "responseContent";  //$NON-NLS-1$
    public static final String PARAM_LEVEL = "level";  //$NON-NLS-1$
    public static final String PARAM_LASTONLY = "lastOnly";  //$NON-NLS-1$
    public static final String PARAM_REACHEDONLY = "reachedOnly";  //$NON-NLS-1$
    public static final String PARAM_WORKSPACEID = "workSpaceId";  //$NON-NLS-1$
    public static final String PARAM_COMPOUNDSTEPS = "compoundSteps";  //$NON-NLS-1$
    public static final String PARAM_DELEGATEFLAG = "delegateFlag";  //$NON-NLS-1$
    public static final String PARAM_PARTICIPANT = "participant";  //$NON-NLS-1$
    public static final String PARAM_DOMAIN = "domain";  //$NON-NLS-1$
    public static final String PARAM_QUEUENAME = "queueName";  //$NON-NLS-1$
    public static final String PARAM_CUSTOMATTRIBUTES = "includeCustomAttributes";  //$NON-NLS-1$
    public static final String PARAM_INCLUDE_MEMBERS = "includeMembers";  //$NON-NLS-1$
    public static final String PARAM_INCLUDE_ALL_READABLE = "includeAllReadable";  //$NON-NLS-1$
    public static final String PARAM_SEARCHPATTERN = "searchPattern";  //$NON-NLS-1$
    public static final String PARAM_SEARCHTYPE = "searchType";  //$NON-NLS-1$
    public static final String PARAM_SEARCHATTRIBUTE = "searchAttribute";  //$NON-NLS-1$
    public static final String PARAM_SORTTYPE = "sortType";  //$NON-NLS-1$
    public static final String PARAM_LIMIT = "limit";  //$NON-NLS-1$
    public static final String PARAM_SECURITY = "security";  //$NON-NLS-1$
    public static final String PARAM_IGNORESECURITY = "ignoreSecurity";  //$NON-NLS-1$
    /**
     * Verb values carried by the action parameter.
     */
    public static final String PARAM_ACTION_VERB_LOCK="lock";  //$NON-NLS-1$
    public static final String PARAM_ACTION_VERB_OVERRIDELOCK="overrideLock";  //$NON-NLS-1$
    public static final String PARAM_ACTION_VERB_SAVE="save";  //$NON-NLS-1$
	public static final String PARAM_ACTION_VERB_SAVEANDUNLOCK = "saveAndUnlock";		//$NON-NLS-1$
	public static final String PARAM_ACTION_VERB_ABORT = "abort";		//$NON-NLS-1$
	public static final String PARAM_ACTION_VERB_DISPATCH = "dispatch";		//$NON-NLS-1$
	public static final String PARAM_ACTION_VERB_RETURNTOSOURCE = "returnToSource";		//$NON-NLS-1$
	public static final String PARAM_ACTION_VERB_REASSIGN = "reassign";		//$NON-NLS-1$
	public static final String PARAM_ACTION_VERB_MOVETOINBOX = "moveToInbox";		//$NON-NLS-1$
    /**
     * Names of attributes stored in the HTTP session.
     */
    public static final String HTTP_SESSION_ATTR_NAME_VWSESSION = "filenet.pe.rest.P8BPMREST.VWSession.";  //$NON-NLS-1$
    public static final String HTTP_SESSION_ATTR_NAME_VWSESSION_PREVKEY = "filenet.pe.rest.P8BPMREST.VWSession.prevKey";  //$NON-NLS-1$
    /**
     * Placeholder names written as {name} in path specs and read back through
     * PathHelper.getParameter; PATHINFO_QUEUENAME and PARAM_QUEUENAME share the text "queueName"
     * but are looked up in different maps.
     */
    public static final String PATHINFO_WORKCLASSNAME = "workclassName";  //$NON-NLS-1$
    public static final String PATHINFO_WOBID = "wobID";  //$NON-NLS-1$
    public static final String PATHINFO_ROSTERNAME = "rosterName";  //$NON-NLS-1$
    public static final String PATHINFO_APPLICATIONSPACE = "appspace";  //$NON-NLS-1$
    public static final String PATHINFO_ROLENAME = "roleName";  //$NON-NLS-1$
    public static final String PATHINFO_QUEUENAME = "queueName";  //$NON-NLS-1$
    public static final String PATHINFO_WORKBASKETNAME = "workBasketName";  //$NON-NLS-1$
    public static final String PATHINFO_COLUMNNAME = "columnName";  //$NON-NLS-1$
    public static final String PATHINFO_FILTERNAME = "filterName";  //$NON-NLS-1$
    public static final String PATHINFO_DOMAINNAME = "domainName";  //$NON-NLS-1$
    public static final String PATHINFO_USERNAME = "userName";  //$NON-NLS-1$
    public static final String PATHINFO_GROUPNAME = "groupName";  //$NON-NLS-1$
    public static final String PATHINFO_WORKFLOWID = "workflowID";  //$NON-NLS-1$

    /**
     * Used to set the request's character encoding, to decode the body reader, and to URL-decode
     * the path info.
     */
    public static final String DEFAULT_ENCODING = "UTF-8"; //$NON-NLS-1$

	/**
	 * Field names used in JSON request and response bodies.
	 */
	public static final String JSON_ATTACHMENTS = "attachments"; //$NON-NLS-1$
	public static final String JSON_COMMENT = "comment"; //$NON-NLS-1$
    public static final String JSON_DATAFIELDS = "dataFields"; //$NON-NLS-1$
    public static final String JSON_PARAMETERS = "parameters";  //$NON-NLS-1$
    public static final String JSON_RESPONSES = "responses"; //$NON-NLS-1$
    public static final String JSON_SELECTEDRESPONSE = "selectedResponse"; //$NON-NLS-1$
    public static final String JSON_STEPPROCESSOR = "stepProcessor"; //$NON-NLS-1$
    public static final String JSON_STEPPROCESSORS = "stepProcessors"; //$NON-NLS-1$
    public static final String JSON_SUBJECT = "subject"; //$NON-NLS-1$
    public static final String JSON_SYSTEMPROPERTIES = "systemProperties";  //$NON-NLS-1$
    public static final String JSON_WORKFLOWGROUPS = "workflowGroups";  //$NON-NLS-1$
    public static final String JSON_WORKFLOWNAME = "workflowName";  //$NON-NLS-1$
    public static final String JSON_WOBNUMBER = "workObjectNumber";  //$NON-NLS-1$
    public static final String JSON_ADDITIONLIST = "additionList";  //$NON-NLS-1$
    public static final String JSON_DELETIONLIST = "deletionList";  //$NON-NLS-1$

    /**
     * Logger names; PEResourceRequest logs under LOGGER_REST_REQUEST.
     */
    public static final String LOGGER_REST_REQUEST = "filenet.pe.rest.request";  //$NON-NLS-1$
    public static final String LOGGER_REST_SERVLET = "filenet.pe.rest.servlet";  //$NON-NLS-1$
    public static final String LOGGER_REST_RESPONSE = "filenet.pe.rest.response";  //$NON-NLS-1$
    public static final String LOGGER_REST_HANDLER = "filenet.pe.rest.handler";  //$NON-NLS-1$
    public static final String LOGGER_REST_UTILS = "filenet.pe.rest.utils";  //$NON-NLS-1$

}
