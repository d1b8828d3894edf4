package filenet.pe.rest;

/**
 * Put commonly used internal strings here that we want the compiler
 * to check for us.
 */

public class InternalContents
{
    /**
     * Configuration always stores this under "**INTERNAL**".
     */
    public final static String val = "P8PE 5.0\n";
}
